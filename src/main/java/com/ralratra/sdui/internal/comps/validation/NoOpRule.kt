/*
 * Accepts every value and ignores its JSON, so this rule never reports an error.
 */
package com.ralratra.sdui.internal.comps.validation

import com.ralratra.sdui.internal.comps.model.component.ValueComponent.Status.OK
import com.google.gson.JsonObject

class NoOpRule : BaseValidator() {
    override fun validate(value: Any?): String = OK
    override fun parseJson(jsonObject: JsonObject) {}
}
