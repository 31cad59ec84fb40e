/*
 * Signs the current user out through Amplify and blocks the caller until a callback reports the
 * outcome or the wait runs out. execute starts signOut on a worker thread and polls a shared Ref
 * holder. SignOutTask fills that holder with "OK" or an error message, and both sides lock on it.
 */
package com.ralratra.sdui.internal.comps.cigger.action.amplify

import com.amplifyframework.auth.AuthException
import com.amplifyframework.core.Amplify
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.cigger.action.ActionConstants
import com.ralratra.sdui.internal.comps.cigger.action.ScreenAction
import com.ralratra.sdui.internal.comps.screen.ScreenModel
import com.ralratra.sdui.internal.util.sdk.AuthManager
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref

/**
 * Action used to log out the user.
 */
@Suppress("UNUSED")
class SignOutAction : ScreenAction() {
    override fun execute(metadata: JsonObject, pactScreen: ScreenModel): String {
        // No user is resolved from the metadata; only the configuration check can end the call
        // early.
        if (!AuthManager.isConfigured) return ActionConstants.defaultErrorMessage

        val executeResult = Ref.ObjectRef<String>()
        thread {
            Thread.sleep(1)
            // The success callback receives no value, so onSignOutSuccess only records "OK".
            Amplify.Auth.signOut(
                { SignOutTask.onSignOutSuccess(executeResult) },
                { SignOutTask.onSignOutError(executeResult, this, metadata, it) },
            )
        }

        // Poll until a callback stores a result or the timeout runs out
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
            // On a timeout the holder is still null, so the default error is returned.
            return synchronized(executeResult) { executeResult.element } ?: ActionConstants.defaultErrorMessage
        }
    }

    private object SignOutTask {
        fun onSignOutSuccess(executeResult: Ref.ObjectRef<String>) {
            synchronized(executeResult) { executeResult.element = "OK" }
        }

        fun onSignOutError(
            executeResult: Ref.ObjectRef<String>, that: SignOutAction,
            metadata: JsonObject, error: AuthException,
        ) {
            error.toString()
            // Storing the message ends the polling loop on its next check.
            synchronized(executeResult) { executeResult.element = (that.errorMessage(metadata, error)) }
        }
    }
}
