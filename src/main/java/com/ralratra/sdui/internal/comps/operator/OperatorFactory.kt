package com.ralratra.sdui.internal.comps.operator

/**
 * Factory responsible for creating different types of [Operator] instances
 * based on a given operator string.
 *
 */
class OperatorFactory {

    /**
     * Resolves a string representing an operator into its
     * corresponding [Operator] implementation.
     */
    companion object Factory {

        /**
         * Creates and returns an [Operator] based on the provided operator string.
         *
         * @param operator A string identifier representing the operator (e.g., "==", "!=", etc.).
         * @return The corresponding [Operator] instance, or one that always evaluates to false.
         */

        fun create(operator: String): Operator {
            // Matching is exact and case-sensitive. Each call returns a new instance.
            return when (operator) {
                "objectEqual" -> EqualsOperator()
                "<" -> LessThanOperator()
                ">" -> GreaterThanOperator()
                "!=" -> NotEqualsOperator()
                "<=" -> LessOrEqualOperator()
                "==" -> EqualsOperator()
                ">=" -> GreaterOrEqualOperator()
                "isUndefined" -> IsUndefinedOperator()
                "objectNotEqual" -> NotEqualsOperator()
                "isDefined" -> IsDefinedOperator()
                "isEmptyArray" -> IsEmptyArrayOperator()
                else -> {
                    // Unknown operator strings resolve to an operator that never matches rather
                    // than throwing.
                    AlwaysFalseOperator()
                }
            }
        }
    }
}
