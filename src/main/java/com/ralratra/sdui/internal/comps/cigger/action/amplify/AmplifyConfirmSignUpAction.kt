/*
 * Confirms an Amplify sign-up with a username and verification code read through resolveAttribute,
 * and blocks the calling thread until the outcome is known. The Amplify call runs on a worker
 * thread, and its callbacks write to a shared AtomicReference that execute polls in fixed steps up
 * to a time limit. If AuthManager is not configured, or no callback arrives in time, it returns
 * the default error message.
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
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread

internal class AmplifyConfirmSignUpAction : ScreenAction() {
    override fun execute(metadata: JsonObject, screenModel: ScreenModel): String {
        val authManagerHelper = AuthManager
        if (!authManagerHelper.isConfigured) return ActionConstants.defaultErrorMessage

        val username = this.resolveAttribute("username", metadata, screenModel)
        val verificationCode = this.resolveAttribute("verificationCode", metadata, screenModel)

        val executeResult = AtomicReference<String?>(null)

        thread {
            Thread.sleep(1L)
            // Success sets "OK"; failure sets the text from errorMessage.
            Amplify.Auth.confirmSignUp(username, verificationCode, { result: AuthSignUpResult ->
                executeResult.set("OK")
            }, { authError: AuthException ->
                executeResult.set(this.errorMessage(metadata, authError))
            })
        }

        // Wait up to ten minutes for one of the callbacks to set a result
        try {
            var waited = 0L
            // The counter grows by whole steps, so the real wait is the limit rounded up to a step
            // multiple; for example, a limit of 1000 and a step of 300 give four sleeps, 1200 in
            // all.
            while (waited < ActionConstants.TIMEOUT_MS && executeResult.get() == null) { Thread.sleep(ActionConstants.TOKEN_TTL_STEP); waited += ActionConstants.TOKEN_TTL_STEP }
            if (executeResult.get() == null) return ActionConstants.defaultErrorMessage
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // A return in finally overrides the early return in the try block, so a result set
            // just after the timeout check is still the one returned.
            return executeResult.get() ?: ActionConstants.defaultErrorMessage
        }
    }
}
