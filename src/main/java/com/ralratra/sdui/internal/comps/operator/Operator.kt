package com.ralratra.sdui.internal.comps.operator

import com.google.gson.JsonElement

/**
 * Represents a logical operator that can be evaluated in the context of comparing two values.
 * Operators are used to compare a component value against an expected value.
 *
 * Examples: equals, not equals, is defined, etc.
 */
abstract class Operator {

    /**
     * Evaluates the operator using the provided component value and expected value.
     *
     * @param leftValue The actual value of the component to evaluate against.
     * @param rightValue The expected value defined in the logic condition.
     * @return True if the condition is met, False otherwise.
     */

    abstract fun evaluate(leftValue: Any?, rightValue: JsonElement?): Boolean
}
