/*
 * Signs a user in with a username and password taken from the screen, and blocks until Amplify
 * answers or the wait runs out. execute launches the sign-in on a worker thread and polls a shared
 * Ref holder. SignInTask's callbacks write "OK" or an error message into that holder under the
 * same lock.
 */
package com.ralratra.sdui.internal.comps.cigger.action.amplify

import com.amplifyframework.auth.AuthException
import com.amplifyframework.auth.result.AuthSignInResult
import com.amplifyframework.core.Amplify
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.cigger.action.ActionConstants
import com.ralratra.sdui.internal.comps.cigger.action.ScreenAction
import com.ralratra.sdui.internal.comps.screen.ScreenModel
import com.ralratra.sdui.internal.util.sdk.AuthManager
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref

/**
 * Action used to sign in a user with username and password.
 */
@Suppress("UNUSED")
class SignInAction : ScreenAction() {
    override fun execute(metadata: JsonObject, pactScreen: ScreenModel): String {
        if (!AuthManager.isConfigured) return ActionConstants.defaultErrorMessage
        val username = resolveAttribute("username", metadata, pactScreen)
        // Both credentials come from resolveAttribute, so the metadata and the screen decide what
        // is sent to Amplify.
        val password = resolveAttribute("password", metadata, pactScreen)

        val executeResult = Ref.ObjectRef<String>()
        thread {
            Thread.sleep(1)
            // Inside the thread lambda, this is the SignInAction, which onSignInError needs in
            // order to build the message.
            Amplify.Auth.signIn(
                username,
                password,
                { SignInTask.onSignInSuccess(executeResult, it) },
                { SignInTask.onSignInError(executeResult, this, metadata, it) },
            )
        }

        // Poll until a callback stores a result or the timeout runs out
        try {
            var counter: Long = 0
            // The loop stops as soon as a callback stores a value, or once the counter reaches
            // TIMEOUT_MS.
            while (counter < ActionConstants.TIMEOUT_MS && synchronized(executeResult) { executeResult.element } == null) {
                Thread.sleep(ActionConstants.TOKEN_TTL_STEP)
                counter += ActionConstants.TOKEN_TTL_STEP
            }
            if (executeResult.element == null) ActionConstants.defaultErrorMessage
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            return synchronized(executeResult) { executeResult.element } ?: ActionConstants.defaultErrorMessage
        }
    }

    private object SignInTask {
        fun onSignInSuccess(executeResult: Ref.ObjectRef<String>, result: AuthSignInResult) {
            result.toString()
            // The result, including its next step, is not inspected, so every success callback
            // yields "OK".
            synchronized(executeResult) { executeResult.element = "OK" }
        }

        fun onSignInError(
            executeResult: Ref.ObjectRef<String>, that: SignInAction,
            metadata: JsonObject, error: AuthException,
        ) {
            // The message is built by errorMessage from the metadata and the error, and it becomes
            // the action's return value.
            synchronized(executeResult) { executeResult.element = (that.errorMessage(metadata, error)) }
            error.toString()
        }
    }
}
