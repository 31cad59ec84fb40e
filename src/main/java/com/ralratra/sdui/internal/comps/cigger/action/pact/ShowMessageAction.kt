/*
 * Shows a toast with a message resolved from the metadata and the screen model.
 */
package com.ralratra.sdui.internal.comps.cigger.action.pact

import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.cigger.action.ScreenAction
import com.ralratra.sdui.internal.comps.screen.ScreenModel
import com.ralratra.sdui.internal.util.AppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ShowMessageAction : ScreenAction() {
    override fun execute(metadata: JsonObject, screenModel: ScreenModel): String {
        val message = this.resolveAttribute("message", metadata, screenModel)
        // The message is resolved on the calling thread, but the toast is posted to the main
        // dispatcher, so OK is returned before the toast appears.
        CoroutineScope(Dispatchers.Main).launch { AppUtils.helpers.showToast(message) }
        return "OK"
    }
}
