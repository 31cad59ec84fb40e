package com.ralratra.sdui.internal.comps.operator

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive

/**
 * Represents a comparison operator that checks whether
 * a left-hand number is less than a right-hand number.
 *
 * Example usage: `PasswordLength < 5, comparing the component value against the expected
 * defined value. Both leftValue and rightValue must be numbers.`
 *
 */
open class LessThanOperator: Operator() {

    /**
     * Compares two numeric values and returns true if the left value
     * is less than the right value.
     *
     * @param leftValue First value in the comparison, expected to be a number.
     * @param rightValue Second value in the comparison, expected to be a number.
     * @return True if leftValue is less than rightValue, false otherwise.
     */

    override fun evaluate(leftValue: Any?, rightValue: JsonElement?): Boolean {
        if (leftValue == null || rightValue == null) return false

        return try {
            // Non-numeric values fall back to bounds that make the comparison fail
            val rightDouble = if(rightValue is JsonPrimitive){
                // A non-numeric right value becomes -Double.MAX_VALUE, which no number falls
                // below.
                rightValue.asString.toDoubleOrNull() ?: -Double.MAX_VALUE
            }else{
                -Double.MAX_VALUE
            }

            val leftDouble = when (leftValue) {
                is String -> leftValue.toDoubleOrNull() ?: Double.MAX_VALUE
                is JsonElement -> {
                    // Gson's asString throws for objects and for arrays without exactly one
                    // element. The catch below turns that into false.
                    leftValue.asString.toDoubleOrNull() ?: Double.MAX_VALUE
                }
                else -> Double.MAX_VALUE
            }

            // Example: left "3" and right 5 give 3.0 < 5.0, true. Left "abc" gives
            // Double.MAX_VALUE < 5.0, false.
            leftDouble < rightDouble
        }
        catch (e: Exception){
            e.printStackTrace()
            false
        }
    }
}
