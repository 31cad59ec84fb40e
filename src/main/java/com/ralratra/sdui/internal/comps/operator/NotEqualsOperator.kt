package com.ralratra.sdui.internal.comps.operator

import com.google.gson.JsonElement

/**
 * Represents an operator that checks if the value of the component does not equal
 * the expected value.
 * <!--[NotEqualsOperator.sample]-->
 * ```
 * if (leftValue != rightValue) true else false
 * ```
 *
 * Example usage: `state != CA, comparing the component value to the expected
 * defined value CA, which if true, means that state is not CA.`
 */
class NotEqualsOperator : EqualsOperator() {

    /**
     * Evaluates whether the two values are not equal.
     *
     * @param leftValue The current component value.
     * @param rightValue The expected value to compare.
     * @return True if the values are not equal, False otherwise.
     */
    override fun evaluate(leftValue: Any?, rightValue: JsonElement?): Boolean {
        // This negates every EqualsOperator result. A null rightValue, or a component value that
        // is neither String nor JsonElement, therefore yields true.
        return !super.evaluate(leftValue, rightValue)
    }

}
