package com.ralratra.sdui.internal.comps.operator

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive

/**
 * Represents a comparison operator that checks whether
 * a left-hand number is greater than or equal to a right-hand number.
 *
 * Example usage: `PasswordLength >= 5, comparing the component value against the expected
 * defined value. Both leftValue and rightValue must be numbers.`
 *
 */
open class GreaterOrEqualOperator: Operator() {

    /**
     * Compares two numeric values and returns true if the left value
     * is greater than or equal to the right value.
     *
     * @param leftValue First value in the comparison, expected to be a number.
     * @param rightValue Second value in the comparison, expected to be a number.
     * @return True if leftValue is greater than or equal to rightValue, false otherwise.
     */
    override fun evaluate(leftValue: Any?, rightValue: JsonElement?): Boolean {
        if (leftValue == null || rightValue == null) return false

        return try {
            // Non-numeric values fall back to bounds that make the comparison fail
            val rightDouble = if(rightValue is JsonPrimitive){
                // A non-numeric right value becomes Double.MAX_VALUE. Only a left value of exactly
                // that size could still satisfy >=.
                rightValue.asString.toDoubleOrNull() ?: Double.MAX_VALUE
            }else{
                Double.MAX_VALUE
            }

            val leftDouble = when (leftValue) {
                is String -> leftValue.toDoubleOrNull() ?: -Double.MAX_VALUE
                is JsonElement -> {
                    // Gson's asString throws for objects and for arrays without exactly one
                    // element. The catch below returns false then.
                    leftValue.asString.toDoubleOrNull() ?: -Double.MAX_VALUE
                }
                else -> -Double.MAX_VALUE
            }

            // Example: left "5" and right 5 give 5.0 >= 5.0, true. Left "x" gives
            // -Double.MAX_VALUE >= 5.0, false.
            leftDouble >= rightDouble
        }
        catch (e: Exception){
            e.printStackTrace()
            false
        }
    }
}
