/*
 * Checks that an integer value lies within optional inclusive bounds read from the metadata of a
 * JSON rule. parseJson fills errorMessage, minCount and maxCount, and validate then returns OK or
 * that message.
 */
package com.ralratra.sdui.internal.comps.validation

import com.ralratra.sdui.internal.comps.model.component.ValueComponent.Status.OK
import com.google.gson.JsonObject

class CountRangeRule : BaseValidator() {

    private var minCount: Int? = null
    private var maxCount: Int? = null

    /**
     * Null passes and a non-Int gives the literal "Error". A bound that is null is not checked.
     * For example, with minCount 2 and maxCount 5, both 2 and 5 give OK, while 6 gives
     * errorMessage.
     */
    override fun validate(value: Any?): String {
        return if (value == null) {
            OK
        } else if (value !is Int) {
            "Error"
        } else if (minCount != null && value < minCount!! || maxCount != null && value > maxCount!!) {
            errorMessage
        } else {
            OK
        }
    }

    override fun parseJson(jsonObject: JsonObject) {
        if (jsonObject.has(KEY_ERROR_MESSAGE)) {
            errorMessage = jsonObject.get(KEY_ERROR_MESSAGE).asString
        }

        if (!jsonObject.has(KEY_METADATA) || !jsonObject.get(KEY_METADATA).isJsonObject) return
        if (!jsonObject.get(KEY_METADATA).isJsonObject) return
        val metaData = jsonObject.get(KEY_METADATA).asJsonObject
        if (metaData.has(KEY_MIN_COUNT)) {
            // A value that cannot be read as an Int is logged and leaves this bound null, so the
            // bound is not enforced.
            minCount = try {
                metaData.get(KEY_MIN_COUNT).asInt
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        if (metaData.has(KEY_MAX_COUNT)) {
            maxCount = try {
                metaData.get(KEY_MAX_COUNT).asInt
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    companion object {
        const val KEY_MIN_COUNT = "minCount"
        const val KEY_MAX_COUNT = "maxCount"
    }
}
