/*
 * Checks a string value against a regular expression read from the rule's metadata. If the key is
 * absent, the pattern stays empty.
 */
package com.ralratra.sdui.internal.comps.validation

import com.ralratra.sdui.internal.comps.model.component.ValueComponent.Status.OK
import android.text.TextUtils
import com.google.gson.JsonObject

class RegexRule : BaseValidator() {

    private var regex: String = ""

    /**
     * An empty pattern accepts anything, null included. Otherwise the value must be a string and
     * the pattern must match the whole string, so "\\d+" rejects "12a". The pattern is compiled
     * again on each call.
     */
    override fun validate(value: Any?) = when {
        TextUtils.isEmpty(regex) -> OK
        value !is String -> errorMessage
        regex.toRegex().matches(value) -> OK
        else -> errorMessage
    }

    override fun parseJson(jsonObject: JsonObject) {
        if (jsonObject.has(KEY_ERROR_MESSAGE)) {
            errorMessage = jsonObject.get(KEY_ERROR_MESSAGE).asString
        }

        if (!jsonObject.has(KEY_METADATA) || !jsonObject.get(KEY_METADATA).isJsonObject) return
        val md = jsonObject.get(KEY_METADATA).asJsonObject
        if (md.has(KEY_REGEX)) {
            regex = md.get(KEY_REGEX).asString
        }
    }

    companion object {
        const val KEY_REGEX = "regex"
    }
}
