/*
 * Holds the optional VIN and scope read from trigger metadata, comparing scope arrays by content
 * so instances with equal elements are equal and hash alike.
 */
package com.ralratra.sdui.internal.comps.cigger.action.scar

// Trigger metadata: an optional VIN and scope
data class SmartcarConnectTriggerMetadata(
        val vin: String?,
        val scope: Array<String>?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SmartcarConnectTriggerMetadata

        if (vin != other.vin) return false
        // A null scope equals only another null scope; non-null arrays compare element by element.
        if (scope != null) {
            if (other.scope == null) return false
            if (!scope.contentEquals(other.scope)) return false
        } else if (other.scope != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = vin?.hashCode() ?: 0
        result = 31 * result + (scope?.contentHashCode() ?: 0)
        return result
    }
}
