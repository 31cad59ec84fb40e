/*
 * Starts PreAct from any Context with a plain intent, and names the saved-state keys.
 */
package com.ralratra.sdui.internal.ui.pre

import android.content.Context
import android.content.Intent

object PreActStarter {
    // Saved instance state keys
    const val KEY_RELOAD = "reload"
    const val KEY_CHOOSING_COMPONENT = "currentChoosingFromLibraryComponent"
    const val KEY_FINISH_CALLBACK = "onFinishCallbackObject"

    @JvmStatic
    fun start(context: Context) {
        val intent = Intent(context, PreAct::class.java)
        context.startActivity(intent)
    }
}
