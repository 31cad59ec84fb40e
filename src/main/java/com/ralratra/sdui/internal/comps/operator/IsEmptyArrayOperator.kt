package com.ralratra.sdui.internal.comps.operator

import com.google.gson.JsonArray
import com.google.gson.JsonElement

/**
 * Represents an operator that checks whether the value is an empty array.
 * <!--[IsEmptyArrayOperator.sample]-->
 * ```
 *   (leftValue is JsonArray) && leftValue.size() == 0
 * ```
 *
 * Example usage: `Background === [], comparing the component value `Background`
 * against an empty array.`
 */
open class IsEmptyArrayOperator: Operator() {

    /**
     * Evaluates whether the component value is an empty JSON array.
     *
     * @param leftValue The current component value.
     * @param rightValue Unused.
     * @return True if leftValue is an empty [JsonArray], False otherwise.
     */
    override fun evaluate(leftValue: Any?, rightValue: JsonElement?): Boolean {
        // Only a Gson JsonArray qualifies. A Kotlin list or a null value returns false even when
        // empty. rightValue is ignored.
        return (leftValue is JsonArray) && leftValue.size() == 0
    }
}
