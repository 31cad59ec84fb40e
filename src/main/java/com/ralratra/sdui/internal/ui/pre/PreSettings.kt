/*
 * Process-wide singleton holding constant and mutable string settings shared by callers.
 */
package com.ralratra.sdui.internal.ui.pre

object PreSettings {
    const val apiLevel = "16"
    var errorCode = "0"
    var deviceId = "0"
    var token = "0"

    const val defaultCode = "0"
    
    const val debugEnabled = true
}
