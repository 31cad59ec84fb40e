/*
 * Starts an Amplify password reset for a username taken from screen metadata and blocks the
 * calling thread until the outcome is known. A worker thread sends the request, and its callbacks
 * store OK or a failure text in a shared AtomicReference that the caller polls.
 */
package com.ralratra.sdui.internal.comps.cigger.action.amplify

import com.amplifyframework.core.Amplify
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.cigger.action.ActionConstants
import com.ralratra.sdui.internal.comps.cigger.action.ScreenAction
import com.ralratra.sdui.internal.comps.screen.ScreenModel
import com.ralratra.sdui.internal.util.sdk.AuthManager
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread

class ForgotPasswordAction : ScreenAction() {
    override fun execute(
        metadata: JsonObject,
        pactScreen: ScreenModel
    ): String {
        // If AuthManager is not configured, no request is made and the default error text is
        // returned.
        if (!AuthManager.isConfigured) {
            return ActionConstants.defaultErrorMessage
        }

        val username = resolveAttribute("username", metadata, pactScreen)

        val tokenResult = AtomicReference<String?>(null)

        thread {
            Thread.sleep(1L)
            Amplify.Auth.resetPassword(
                username,
                {
                    it.toString()
                    tokenResult.set(ActionConstants.OK)
                },
                {
                    tokenResult.set(errorMessage(metadata, it))
                    it.toString()
                }
            )
        }

        // Wait for the callback result until the timeout
        try {
            var times = 0L
            // Polls every 8 ms and counts only sleep time, up to 600000 ms, so the wait ends after
            // 75000 empty checks.
            while (times < ActionConstants.TIMEOUT_MS && tokenResult.get() == null) {
                Thread.sleep(ActionConstants.TOKEN_TTL_STEP)
                times += ActionConstants.TOKEN_TTL_STEP
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Null here means a timeout or an interrupted wait, and the caller then gets the default
        // error text.
        return tokenResult.get() ?: ActionConstants.defaultErrorMessage
    }
}
