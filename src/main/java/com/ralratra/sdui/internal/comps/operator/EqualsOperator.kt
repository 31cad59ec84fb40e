package com.ralratra.sdui.internal.comps.operator

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive

/**
 * Represents an operator that checks if the value of the component equals the expected value.
 * <!--[EqualsOperator.sample]-->
 * ```
 * if (leftValue == rightValue) true else false
 * ```
 *
 * Example usage: `firstName == John, comparing the component value against the expected
 * defined value John`
 */
open class EqualsOperator : Operator() {

    /**
     * Evaluates whether the two values are equal.
     *
     * @param leftValue The current component value.
     * @param rightValue The expected value to compare.
     * @return True if the values are equal, False otherwise.
     */
    override fun evaluate(leftValue: Any?, rightValue: JsonElement?): Boolean {

        // A missing expected value never matches, which makes NotEqualsOperator return true here.
        if (rightValue == null) return false

        if (leftValue == null) {
            // A null component value matches only when the expected value is an empty string.
            return (rightValue is JsonPrimitive && rightValue.asString == "")
        }

        return when (leftValue) {
            is String -> {
                if (rightValue is JsonPrimitive) {
                    // asString, not toString, so the JSON value is compared without quotes
                    leftValue == rightValue.asString
                } else {
                    // A string never matches a JSON array or object.
                    false
                }
            }
            is JsonElement -> {
                // Gson compares elements structurally, so equal arrays or objects built separately
                // still match.
                return leftValue == rightValue
            }
            else -> false
        }
    }
}
