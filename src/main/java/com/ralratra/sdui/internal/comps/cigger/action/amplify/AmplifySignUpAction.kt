/*
 * Registers a new Amplify user from a username, a password and custom attributes, all taken
 * through ScreenAction's resolve and collect helpers, then blocks until Amplify answers. The
 * sign-up call runs on a worker thread, and its callbacks write "OK" or an error text to a shared
 * AtomicReference. The calling thread polls that reference in fixed steps up to a time limit. It
 * returns the default error message when AuthManager is not configured or no answer comes in time.
 */
package com.ralratra.sdui.internal.comps.cigger.action.amplify

import com.amplifyframework.auth.AuthException
import com.amplifyframework.auth.AuthUserAttribute
import com.amplifyframework.auth.AuthUserAttributeKey
import com.amplifyframework.auth.options.AuthSignUpOptions
import com.amplifyframework.auth.result.AuthSignUpResult
import com.amplifyframework.core.Amplify
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.cigger.action.ActionConstants
import com.ralratra.sdui.internal.comps.cigger.action.ScreenAction
import com.ralratra.sdui.internal.comps.screen.ScreenModel
import com.ralratra.sdui.internal.util.sdk.AuthManager
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread

internal class AmplifySignUpAction : ScreenAction() {
    override fun execute(metadata: JsonObject, screenModel: ScreenModel): String {
        val authManagerHelper = AuthManager
        if (!authManagerHelper.isConfigured) return ActionConstants.defaultErrorMessage

        val username = this.resolveAttribute("username", metadata, screenModel)
        val password = this.resolveAttribute("password", metadata, screenModel)
        val attributesMap = this.collectAttributes(metadata, screenModel)

        // Build sign up options with custom attributes
        val optionsBuilder = AuthSignUpOptions.builder()
        // Each collected key and value become one custom user attribute; when nothing is
        // collected, the attribute list is empty.
        optionsBuilder.userAttributes(attributesMap.map { (key, value) -> AuthUserAttribute(AuthUserAttributeKey.custom(key), value) })
        val options = optionsBuilder.build()

        val executeResult = AtomicReference<String?>(null)

        // The sign-up runs on its own thread while this thread polls executeResult. Success sets
        // "OK"; failure sets the text from errorMessage.
        thread {
            Thread.sleep(1L)
            Amplify.Auth.signUp(username, password, options, { result: AuthSignUpResult ->
                executeResult.set("OK")
            }, { authError: AuthException ->
                executeResult.set(this.errorMessage(metadata, authError))
            })
        }

        // Wait up to ten minutes for one of the callbacks to set a result
        try {
            var waited = 0L
            // Polling stops as soon as either callback has set a value; because waited grows by
            // whole steps, the real wait can pass the limit by up to one step.
            while (waited < ActionConstants.TIMEOUT_MS && executeResult.get() == null) { Thread.sleep(ActionConstants.TOKEN_TTL_STEP); waited += ActionConstants.TOKEN_TTL_STEP }
            if (executeResult.get() == null) return ActionConstants.defaultErrorMessage
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Because this return sits in finally, it decides the result even after the early
            // return above, reading the reference one more time.
            return executeResult.get() ?: ActionConstants.defaultErrorMessage
        }
    }
}
