/*
 * Reports an error when the metadata marks a value as required and the value is missing.
 */
package com.ralratra.sdui.internal.comps.validation

import com.ralratra.sdui.internal.comps.model.component.ValueComponent.Status.OK
import com.google.gson.JsonObject

class RequiredRule : BaseValidator() {
    var required = false

    /**
     * Only null counts as missing, so an empty string passes. When required is false, which is the
     * default, every value is OK.
     */
    override fun validate(value: Any?) = when {
        required && value == null -> errorMessage
        else -> OK
    }

    override fun parseJson(jsonObject: JsonObject) {
        if (jsonObject.has(KEY_ERROR_MESSAGE)) {
            errorMessage = jsonObject.get(KEY_ERROR_MESSAGE).asString
        }
        if (!jsonObject.has(KEY_METADATA) || !jsonObject.get(KEY_METADATA).isJsonObject) return
        jsonObject.get(KEY_METADATA).asJsonObject.also { md ->
            if (md.has("required")) {
                required = md.get("required").asBoolean
            }
        }
    }

    companion object {
        const val KEY_REQUIRED = "required"
    }
}
