/*
 * Completes an Amplify password reset with a verification code and a new password resolved from
 * screen metadata, blocking until the outcome arrives. A worker thread sends the call, and its
 * callbacks write OK or a failure text into an AtomicReference that this thread polls.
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

class ForgotPasswordSubmitAction : ScreenAction() {
    override fun execute(
        metadata: JsonObject,
        pactScreen: ScreenModel
    ): String {
        if (!AuthManager.isConfigured) {
            return ActionConstants.defaultErrorMessage
        }

        // A missing attribute resolves to an empty string, which is still sent.
        val code = resolveAttribute("verificationCode", metadata, pactScreen)
        val newPassword = resolveAttribute("password", metadata, pactScreen)

        val tokenResult = AtomicReference<String?>(null)

        thread {
            Thread.sleep(1L)
            // The new password goes first, then the code.
            Amplify.Auth.confirmResetPassword(
                newPassword,
                code,
                {
                    tokenResult.set(ActionConstants.OK)
                },
                {
                    it.toString()
                    // Uses toastMessages.onFailure when set, otherwise the exception message
                    // ending in a period.
                    tokenResult.set(errorMessage(metadata, it))
                }
            )
        }

        // Wait for the callback result until the timeout
        try {
            var times = 0L
            while (times < ActionConstants.TIMEOUT_MS && tokenResult.get() == null) {
                Thread.sleep(ActionConstants.TOKEN_TTL_STEP)
                times += ActionConstants.TOKEN_TTL_STEP
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Returns OK, a failure text, or the default text when nothing arrived within ten minutes.
        return tokenResult.get() ?: ActionConstants.defaultErrorMessage
    }
}
