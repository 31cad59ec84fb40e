/*
 * Address extensions that derive locality and street names for display, falling back to empty
 * strings.
 */
package com.ralratra.sdui.internal.ext

import android.location.Address

internal fun Address.getLocalityName(): String{
    return locality ?:subLocality ?:""
}

internal fun Address.getStreetName(): String {
    var streetLine: String? = getAddressLine(0)
    var streetName: String? = null
    if (streetLine != null) {
        val index = streetLine.indexOf(',')
        // Keeps the text before the first comma, e.g. "12 Main St, Springfield" gives "12 Main
        // St"; with no comma or a leading one it falls through.
        if (index > 0) {
            streetName = streetLine.substring(0, index)
        }
    }
    return streetName ?: if (subThoroughfare.isNullOrEmpty()) {
        thoroughfare ?: ""
    } else {
        "$subThoroughfare $thoroughfare"
    }
}
