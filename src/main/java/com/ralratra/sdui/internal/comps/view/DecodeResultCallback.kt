/*
 * Callback that receives one decode result as a Gson JsonObject.
 */
package com.ralratra.sdui.internal.comps.view

import com.google.gson.JsonObject

interface DecodeResultCallback {
    fun onDecodeResult(decodeResultJsonObject: JsonObject)
}
