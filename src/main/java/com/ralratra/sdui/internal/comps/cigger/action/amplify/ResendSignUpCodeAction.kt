/*
 * Asks Amplify to resend the sign-up confirmation code for a username taken from the screen, and
 * blocks the caller until the outcome is known. execute starts the request on a worker thread and
 * polls a shared Ref holder. ResendSignUpCodeTask's callbacks fill that holder with "OK" or with a
 * message from errorMessage, and both sides lock on it.
 */
package com.ralratra.sdui.internal.comps.cigger.action.amplify

import com.amplifyframework.auth.AuthException
import com.amplifyframework.auth.result.AuthSignUpResult
import com.amplifyframework.core.Amplify
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.cigger.action.ActionConstants
import com.ralratra.sdui.internal.comps.cigger.action.ScreenAction
import com.ralratra.sdui.internal.comps.screen.ScreenModel
import com.ralratra.sdui.internal.util.sdk.AuthManager
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref

/**
 * Action used to resend the sign-up confirmation code.
 */
@Suppress("UNUSED")
class ResendSignUpCodeAction : ScreenAction() {
    override fun execute(metadata: JsonObject, pactScreen: ScreenModel): String {
        if (!AuthManager.isConfigured) return ActionConstants.defaultErrorMessage
        val username = resolveAttribute("username", metadata, pactScreen)

        // Null means pending; the first write from a callback ends the polling loop.
        val executeResult = Ref.ObjectRef<String>()
        thread {
            Thread.sleep(1)
            Amplify.Auth.resendSignUpCode(
                username,
                { ResendSignUpCodeTask.onResendSuccess(executeResult, it) },
                { ResendSignUpCodeTask.onResendError(executeResult, this, metadata, it) },
            )
        }

        // Poll until a callback stores a result or the timeout runs out
        try {
            var counter: Long = 0
            // Each pass reads under the same lock that the callbacks write under. For example,
            // with 8 ms steps, a callback that finishes at 20 ms is seen on the check at 24 ms.
            while (counter < ActionConstants.TIMEOUT_MS && synchronized(executeResult) { executeResult.element } == null) {
                Thread.sleep(ActionConstants.TOKEN_TTL_STEP)
                counter += ActionConstants.TOKEN_TTL_STEP
            }
            if (executeResult.element == null) ActionConstants.defaultErrorMessage
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Returning from finally gives the stored string, or the default error after a timeout
            // or an exception.
            return synchronized(executeResult) { executeResult.element } ?: ActionConstants.defaultErrorMessage
        }
    }

    private object ResendSignUpCodeTask {
        fun onResendSuccess(executeResult: Ref.ObjectRef<String>, result: AuthSignUpResult) {
            result.toString()
            // The result object is not inspected, so every successful resend maps to "OK".
            synchronized(executeResult) { executeResult.element = "OK" }
        }

        fun onResendError(
            executeResult: Ref.ObjectRef<String>,
            that: ResendSignUpCodeAction,
            metadata: JsonObject,
            error: AuthException,
        ) {
            error.toString()
            synchronized(executeResult) { executeResult.element = that.errorMessage(metadata, error) }
        }
    }
}
