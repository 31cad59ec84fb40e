/*
 * Picks a validator class by category string, falling back to NoOpRule for any unmatched category,
 * then configures it from the JSON before returning it.
 */
package com.ralratra.sdui.internal.comps.validation

import com.google.gson.JsonObject

class ValidatorFactory {

    companion object {
        fun create(category: String, jsonObject: JsonObject): BaseValidator {
            val validator = when (category) {
                "Required" -> RequiredRule()
                "Date" -> DateRangeRule()
                "Datetime" -> DateTimeRangeRule()
                "Boolean" -> ExpectedValueRule()
                "TextLength" -> TextLengthValidator()
                "Regex" -> RegexRule()
                "MultiSelect" -> CountRangeRule()
                else -> NoOpRule()

            }
            // parseJson runs before the validator is returned, so callers always receive a
            // configured instance.
            validator.parseJson(jsonObject)
            return validator
        }
    }
}
