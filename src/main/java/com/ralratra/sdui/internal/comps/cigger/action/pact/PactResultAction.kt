/*
 * Ends a flow by recording whether the metadata status reports success, then notifying the
 * registered finish callback. The status check runs at once. The preference writes and the
 * callback run later, in a coroutine on the main dispatcher, so execute returns before either has
 * happened.
 */
package com.ralratra.sdui.internal.comps.cigger.action.pact

import com.google.gson.JsonObject
import com.ralratra.sdui.internal.AppContextHolder
import com.ralratra.sdui.internal.comps.cigger.action.ScreenAction
import com.ralratra.sdui.internal.comps.screen.ScreenModel
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.internal.util.datastore.PactPreferences
import com.ralratra.sdui.sdk.PactServerDrivenUI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PactResultAction : ScreenAction() {
    /**
     * Stores the finish status, notifies the finish callback and always returns EXIT.
     */
    override fun execute(metadata: JsonObject, screenModel: ScreenModel): String {
        // Without a status key, nothing is stored and no callback fires.
        if (!metadata.has(PactStatusKeys.STATUS_KEY)) {
            return "EXIT"
        }

        val elem = metadata.get(PactStatusKeys.STATUS_KEY)
        val status = elem?.asString ?: ""
        // The match is exact, so "success", DISMISSED and any other text all count as failure.
        val isSuccess = status == PactStatusKeys.SUCCESS_VALUE

        CoroutineScope(Dispatchers.Main).launch {
            val appCtx = AppContextHolder
            val prefs = PactPreferences(appCtx.getDataStore(appCtx.context))
            prefs.setBoolean(PactPreferences.sdkFinishStatus, isSuccess)
            val timePrefs = PactPreferences(appCtx.getDataStore(appCtx.context))
            timePrefs.setString(PactPreferences.sdkFinishTime, AppUtils.helpers.getCurrentTimestamp())

            // Invoke the onFinish callback if set
            PactServerDrivenUI.onFinishCallback?.onFinish(isSuccess)
        }

        return "EXIT"
    }
}
