package com.ralratra.sdui.internal.ui.cam

import java.io.Serializable

/**
 * path is a var, so changing it changes equals and hashCode; a photo changed while inside a hashed
 * set becomes unfindable.
 */
data class VehicleConditionPhoto(val id: Int, val desc: String, var path: String? = null) :
    Serializable {
    // Override equals and hashCode to define equality based on properties
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VehicleConditionPhoto) return false

        // Compare relevant properties
        return id == other.id &&
                desc == other.desc &&
                path == other.path
    }

    override fun hashCode(): Int {
        // Calculate hash based on properties
        var result = id
        result = 31 * result + desc.hashCode()
        result = 31 * result + (path?.hashCode() ?: 0)
        return result
    }
}
