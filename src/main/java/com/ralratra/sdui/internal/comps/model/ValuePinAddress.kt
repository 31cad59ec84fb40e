package com.ralratra.sdui.internal.comps.model

import java.io.Serializable

/**
 * Serializable, so Coordinates and PostalAddress must also be Serializable for serialization to work.
 * The address is optional and defaults to null.
 */
data class ValuePinAddress(val coordinates: Coordinates, val address: PostalAddress?=null) :Serializable
