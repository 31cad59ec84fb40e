package com.ralratra.sdui.internal.comps.operator

import com.google.gson.JsonElement

/**
 * Operator that checks whether the component's value is defined (not null).
 *
 */
open class IsDefinedOperator: Operator() {

    /**
     * Returns whether the component value is not null.
     *
     * @param leftValue The actual value of the component.
     * @param rightValue Unused.
     * @return True if leftValue is not null, false otherwise.
     */
    override fun evaluate(leftValue: Any?, rightValue: JsonElement?): Boolean {
        // Any non-null value counts, including an empty string, an empty array, or a JsonNull
        // element.
        return leftValue != null
    }
}
