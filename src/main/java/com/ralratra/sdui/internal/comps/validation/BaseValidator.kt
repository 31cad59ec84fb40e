/*
 * Defines the validator contract: parseJson configures an instance from JSON, then validate
 * returns a result string, using errorMessage on failure.
 */
package com.ralratra.sdui.internal.comps.validation

import com.google.gson.JsonObject

abstract class BaseValidator {

    companion object {
        const val KEY_METADATA = "metadata"
        const val KEY_ERROR_MESSAGE = "errorMessage"
        const val KEY_CATEGORY = "category"
    }

    var errorMessage: String = "Error"

    abstract fun parseJson(jsonObject: JsonObject)
    abstract fun validate(value: Any?): String
}
