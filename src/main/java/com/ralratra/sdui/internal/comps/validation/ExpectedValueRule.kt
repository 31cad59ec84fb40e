/*
 * Checks that a string value equals an expected value read from metadata, with one special value
 * that accepts any string.
 */
package com.ralratra.sdui.internal.comps.validation

import com.ralratra.sdui.internal.comps.model.component.ValueComponent.Status.OK
import com.google.gson.JsonObject

class ExpectedValueRule : BaseValidator() {

    private var expectedValue: String? = null

    /**
     * Null passes. For a string, an expectedValue of "trueOrFalse" accepts anything; otherwise
     * only an exact, case-sensitive match is OK, so an expected "true" rejects "True". A
     * non-string gives errorMessage, and so does any string while expectedValue is still null.
     */
    override fun validate(value: Any?): String = if (value == null) OK else {
        when (value) {
            is String -> when (expectedValue) {
                VALUE_TRUE_OR_FALSE -> OK
                value -> OK
                else -> errorMessage
            }
            else -> errorMessage
        }
    }

    override fun parseJson(jsonObject: JsonObject) {
        if (jsonObject.has(KEY_ERROR_MESSAGE)) {
            errorMessage = jsonObject.get(KEY_ERROR_MESSAGE).asString
        }
        if (!jsonObject.has(KEY_METADATA) || !jsonObject.get(KEY_METADATA).isJsonObject) return
        if (!jsonObject.get(KEY_METADATA).isJsonObject) return
        val metaData = jsonObject.get(KEY_METADATA).asJsonObject
        if (metaData.has(KEY_EXPECTED_VALUE)) {
            expectedValue = metaData.get(KEY_EXPECTED_VALUE).asString
        }
    }

    companion object {
        const val KEY_EXPECTED_VALUE = "expectedValue"
        const val VALUE_TRUE = "true"
        const val VALUE_FALSE = "false"
        const val VALUE_TRUE_OR_FALSE = "trueOrFalse"
    }
}
