/*
 * Reports whether the Cognito session could be refreshed, turning AuthManager's boolean into "OK"
 * or the default error string. The refresh runs on a worker thread while execute polls a shared
 * Ref holder under its lock.
 */
package com.ralratra.sdui.internal.comps.cigger.action.amplify

import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.cigger.action.ActionConstants
import com.ralratra.sdui.internal.comps.cigger.action.ScreenAction
import com.ralratra.sdui.internal.comps.screen.ScreenModel
import com.ralratra.sdui.internal.util.sdk.AuthManager
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref

@Suppress("UNUSED")
class SdkCheckAction : ScreenAction() {
    /**
     * Runs AuthManager.refreshCognitoSession on a worker thread and waits up to 600000 ms (75000 sleeps of
     * 8 ms) for its answer.
     */
    override fun execute(metadata: JsonObject, pactScreen: ScreenModel): String {
        if (!AuthManager.isConfigured) return ActionConstants.defaultErrorMessage

        val executeResult = Ref.ObjectRef<String>()
        thread {
            Thread.sleep(1)
            // refreshCognitoSession is called directly on the worker, so the worker writes the
            // result itself instead of going through callbacks.
            val check = AuthManager.refreshCognitoSession()
            synchronized(executeResult) {
                // false maps to the default error and true to "OK", the same two strings the other
                // actions return.
                executeResult.element = if (!check) {
                    ActionConstants.defaultErrorMessage
                } else "OK"
            }
        }

        // Poll until the background check stores a result or the timeout runs out
        try {
            var counter: Long = 0
            while (counter < ActionConstants.TIMEOUT_MS && synchronized(executeResult) { executeResult.element } == null) {
                Thread.sleep(ActionConstants.TOKEN_TTL_STEP)
                counter += ActionConstants.TOKEN_TTL_STEP
            }
            if (executeResult.element == null) ActionConstants.defaultErrorMessage
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // A timeout and an exception in the loop both produce the default error.
            return synchronized(executeResult) { executeResult.element } ?: ActionConstants.defaultErrorMessage
        }
    }
}
