package com.ralratra.sdui.internal.comps.operator

import com.google.gson.JsonElement

/**
 * Operator that checks whether the component's value is undefined (i.e., null).
 *
 * Can be used to evaluate if a value is missing or not initialized.
 *
 */
open class IsUndefinedOperator: Operator() {

    /**
     * Returns whether the component value is null.
     *
     * @param leftValue The actual value of the component.
     * @param rightValue Unused.
     * @return True if leftValue is null, false otherwise.
     */
    override fun evaluate(leftValue: Any?, rightValue: JsonElement?): Boolean {
        // Only Kotlin null counts. An empty string or a JsonNull element is treated as defined.
        return leftValue == null
    }
}
