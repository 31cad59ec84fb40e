package com.ralratra.sdui.internal.comps.model

import java.io.Serializable

/**
 * A map position as the backend sends it: latitude and longitude as strings.
 */
data class Coordinates(
    var latitude: String? = "",
    var longitude: String? = ""
) : Serializable
