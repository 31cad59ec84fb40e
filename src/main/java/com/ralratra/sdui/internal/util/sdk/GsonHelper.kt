/*
 * Reads the member named sdkName from a JSON object and turns it into the reified type with the
 * shared Gson instance, returning null when the key is absent.
 */
package com.ralratra.sdui.internal.util.sdk

import com.google.gson.JsonObject
import com.ralratra.sdui.internal.util.AppUtils

class GsonHelper {
    companion object{
        inline fun <reified T> readValue(jsonObject: JsonObject, sdkName: String): T? {
            return if(!jsonObject.has(sdkName)) null
            else {
                val gson = AppUtils.gson
                val element = jsonObject.get(sdkName)
                gson.fromJson(element, T::class.java)
            }
        }
    }
}
