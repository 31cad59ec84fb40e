package com.ralratra.sdui.internal.comps.operator

import com.google.gson.JsonElement

/**
 * Represents a default operator that always evaluates to false.
 *
 * Used as a fallback when an unknown or unsupported operator is encountered.
 */
class AlwaysFalseOperator : Operator() {

    /**
     * Always returns false regardless of input values.
     *
     * @param leftValue First value in the comparison.
     * @param rightValue Second value in the comparison.
     * @return Always false.
     */
    override fun evaluate(leftValue: Any?, rightValue: JsonElement?): Boolean {
        // Conditions built with an unrecognized operator therefore never hold, whatever values
        // they compare.
        return false
    }
}
