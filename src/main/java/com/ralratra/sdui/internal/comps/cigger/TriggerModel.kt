/*
 * Holds one deserialized trigger entry and runs it. kind selects an action from
 * ActionKinds.Factory, which is given the target component model and then executed with metadata
 * and the screen, and its string result is returned. Actions that are also lifecycle observers get
 * attached to the screen's lifecycle.
 */
package com.ralratra.sdui.internal.comps.cigger

import androidx.lifecycle.LifecycleObserver
import com.google.gson.JsonObject
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.comps.cigger.action.ActionKinds
import com.ralratra.sdui.internal.comps.screen.ScreenModel
import com.ralratra.sdui.internal.http.ComponentIdentifier
import com.ralratra.sdui.internal.util.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

data class TriggerModel(
    val kind: String,
    val platform: String,
    val metadata: JsonObject
){

    fun execute(
        componentIdentifier: ComponentIdentifier,
        pactScreen: ScreenModel,
        coroutineScope: CoroutineScope
    ): String {
        // An unknown kind gives null, which ends in the generic error string below.
        val triggerAction = ActionKinds.Factory.create(kind)

        val observer = triggerAction as? LifecycleObserver
        if(observer != null) {
            // The launch is not awaited, so registration can happen after execute has returned.
            coroutineScope.launch(Dispatchers.Main) {
                // Register the observer on the screen lifecycle (must run on the main thread)
                pactScreen.lifecycle?.addObserver(observer)
            }
        }

        val (targetComponentGroup, targetComponentName) = componentIdentifier


        triggerAction?.model = pactScreen.findComponent(targetComponentGroup, targetComponentName)

        val executeResult = triggerAction?.execute(metadata, pactScreen)
            ?: return AppUtils.getString(R.string.toast_general_somethingWentWrong)

        return executeResult
    }
}
