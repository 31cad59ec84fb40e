package com.ralratra.sdui.internal.comps.model

import java.io.Serializable

/**
 * Serializable, so Coordinates and Address2 must also be Serializable for serialization to work.
 * The address is optional and defaults to null.
 */
data class ValuePinAddress(val coordinates: Coordinates, val address: Address2?=null) :Serializable
