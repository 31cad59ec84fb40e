/*
 * Single process-wide holder of mutable session values; isReady turns true once viewUri and
 * deviceId are both non-empty.
 */
package com.ralratra.sdui.internal.mvi.ui.model

object SdkSession{
    var viewUri: String = ""
        set(newViewUri) {
            field = newViewUri
        }
    var headers:HashMap<String, String> = HashMap<String,String>()
    var sessionKey: String = ""
    var flowTraversalId: String = ""
    var deviceId: String = ""
    val isReady:Boolean
        get() = viewUri.isNotEmpty() && deviceId.isNotEmpty()
}
