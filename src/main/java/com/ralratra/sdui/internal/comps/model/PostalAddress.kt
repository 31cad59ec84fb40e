/*
 * Holds a serializable postal address. isValid requires all four parts to be non-null and
 * non-empty.
 */
package com.ralratra.sdui.internal.comps.model

import java.io.Serializable

data class PostalAddress(
    var street1: String? = "",
    var city: String? = "",
    var state: String? = "",
    var zip: String? = ""
) : Serializable {

    fun isValid(): Boolean {
        return !street1.isNullOrEmpty() &&
                !city.isNullOrEmpty() &&
                !state.isNullOrEmpty() &&
                !zip.isNullOrEmpty()
    }

    // Format address as a single string, parts separated by ", "
    override fun toString(): String {
        // Null or empty parts are skipped without an extra separator. For example, street "1
        // Main", city null, state "CA" and zip "" give "1 Main, CA".
        var result = street1 ?: ""
        city?.let { value ->
            if (result.isNotEmpty() && value.isNotEmpty()) result += ", "
            result += value
        }
        state?.let { value ->
            if (result.isNotEmpty() && value.isNotEmpty()) result += ", "
            result += value
        }
        zip?.let { value ->
            if (result.isNotEmpty() && value.isNotEmpty()) result += ", "
            result += value
        }
        return result
    }
}
