/*
 * Checks that a string value's length lies within optional bounds read from the "metadata" object
 * of its JSON config, returning "OK" or the configured errorMessage.
 */
package com.ralratra.sdui.internal.comps.validation

import com.google.gson.JsonObject

class TextLengthValidator : BaseValidator() {
    var minLength: Int? = null
    var maxLength: Int? = null

    companion object {
        const val KEY_MIN_LENGTH = "minLength"
        const val KEY_MAX_LENGTH = "maxLength"
    }

    override fun parseJson(jsonObject: JsonObject) {
        if (jsonObject.has(KEY_ERROR_MESSAGE)) {
            errorMessage = jsonObject.get(KEY_ERROR_MESSAGE).asString
        }

        // Bounds are read only when "metadata" is a JSON object; errorMessage comes from the top
        // level, not from metadata.
        if (jsonObject.has(KEY_METADATA) && jsonObject.get(KEY_METADATA).isJsonObject) {
            jsonObject.get(KEY_METADATA).asJsonObject.apply {
                if (has(KEY_MIN_LENGTH)) minLength = get(KEY_MIN_LENGTH).asInt
                if (has(KEY_MAX_LENGTH)) maxLength = get(KEY_MAX_LENGTH).asInt
            }
        }
    }

    /**
     * Null passes, and a non-String returns the literal "Error" rather than errorMessage; bounds
     * are inclusive, so with minLength 3 "ab" fails and "abc" passes.
     */
    override fun validate(value: Any?): String {
        return when (value) {
            null -> "OK"
            !is String -> "Error"
            else -> when {
                minLength?.let { value.length < it } == true -> errorMessage
                maxLength?.let { value.length > it } == true -> errorMessage
                else -> "OK"
            }
        }
    }
}
