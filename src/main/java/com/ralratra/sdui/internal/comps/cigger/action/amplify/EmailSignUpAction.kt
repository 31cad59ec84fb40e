/*
 * Signs a user up by email with a generated password, then starts a sign-in without a password,
 * and blocks the caller until one of these produces a result. execute hands the Amplify sign-up to
 * a worker thread and polls a shared Ref holder that EmailSignUpTask's callbacks fill. A
 * successful sign-up and an existing-username error both lead to signIn. signIn writes "OK" only
 * when Amplify asks for a custom challenge, after saving the username to preferences. All writes
 * and the polling reads lock on the holder.
 */
package com.ralratra.sdui.internal.comps.cigger.action.amplify

import com.amazonaws.services.cognitoidentityprovider.model.UsernameExistsException
import com.amplifyframework.auth.AuthException
import com.amplifyframework.auth.options.AuthSignUpOptions
import com.amplifyframework.auth.result.AuthSignUpResult
import com.amplifyframework.auth.result.step.AuthSignInStep
import com.amplifyframework.core.Amplify
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.AppContextHolder
import com.ralratra.sdui.internal.comps.cigger.action.ActionConstants
import com.ralratra.sdui.internal.comps.cigger.action.ScreenAction
import com.ralratra.sdui.internal.comps.screen.ScreenModel
import com.ralratra.sdui.internal.util.datastore.PactPreferences
import com.ralratra.sdui.internal.util.sdk.AuthManager
import java.security.SecureRandom
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking

class EmailSignUpAction : ScreenAction() {
    override fun execute(metadata: JsonObject, pactScreen: ScreenModel): String {
        // Without a configured AuthManager no Amplify call is made, and the caller gets the
        // default error at once.
        if (!AuthManager.isConfigured) return ActionConstants.defaultErrorMessage
        val username = resolveAttribute("email", metadata, pactScreen)

        // Null means the outcome is still pending; the first callback that writes ends the polling
        // loop.
        val executeResult = Ref.ObjectRef<String>()
        // Inside this lambda, this is still the action, because thread takes a block without a
        // receiver; the callbacks need it to build error messages.
        thread {
            Thread.sleep(1)
            // The generated password is passed only here and is not kept, and signIn later sends
            // null in its place.
            Amplify.Auth.signUp(
                username,
                randomPassword(),
                AuthSignUpOptions.builder().build(),
                {
                    EmailSignUpTask.onSignUpSuccess(username, executeResult, this, metadata, it)
                },
                {
                    EmailSignUpTask.onSignUpError(username, executeResult, this, metadata, it)
                },
            )
        }

        // The wait is at most 600000 ms in 8 ms steps, which is 75000 sleeps or about 10 minutes.
        // The counter adds the nominal sleep, not measured time.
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
            // Returning from finally gives the stored string, or the default error after a timeout
            // or an exception.
            return synchronized(executeResult) { executeResult.element } ?: ActionConstants.defaultErrorMessage
        }
    }

    private fun randomPassword(): String {
        val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        val random = SecureRandom()
        // Thirty-two characters are drawn from the 62 letters and digits and a fixed suffix is
        // added, so the 36-character result always contains an uppercase letter, a lowercase
        // letter, a digit and a symbol, whatever the random part holds.
        return (1..32).map { chars[random.nextInt(chars.length)] }.joinToString("") + "Aa1@"
    }

    private object EmailSignUpTask {
        /** Signs in once the account was created. */
        fun onSignUpSuccess(
            username: String,
            executeResult: Ref.ObjectRef<String>,
            that: EmailSignUpAction,
            metadata: JsonObject,
            result: AuthSignUpResult,
        ) {
            result.toString()
            signIn(executeResult, that, metadata, username)
        }

        /** Signs in when the account already exists, otherwise stores the error message. */
        fun onSignUpError(
            username: String,
            executeResult: Ref.ObjectRef<String>,
            that: EmailSignUpAction,
            metadata: JsonObject,
            error: AuthException,
        ) {
            error.toString()
            // The Cognito exception arrives as the cause of Amplify's AuthException, so the cause
            // is checked rather than the error itself.
            if (error.cause is UsernameExistsException) {
                signIn(executeResult, that, metadata, username)
            } else synchronized(executeResult) { executeResult.element = (that.errorMessage(metadata, error)) }
        }

        fun signIn(executeResult: Ref.ObjectRef<String>, that: EmailSignUpAction, metadata: JsonObject, username: String) {
            Amplify.Auth.signIn(
                username,
                null,
                {
                    it.toString()
                    var resultVal: String
                    // Reaching the custom challenge step stores the username for the next step
                    if (it.nextStep.signInStep == AuthSignInStep.CONFIRM_SIGN_IN_WITH_CUSTOM_CHALLENGE) {
                        run {
                            // runBlocking holds the callback thread until the preference write
                            // finishes, so the username is saved before "OK" becomes visible to
                            // the polling thread.
                            runBlocking {
                                val mAppContext = AppContextHolder.context
                                val mDataStoreManager = PactPreferences(AppContextHolder.getDataStore(mAppContext))
                                mDataStoreManager.setString(PactPreferences.userName, username)
                            }
                        }
                        resultVal =  "OK"
                    } else {
                        // Any other next step, including a sign-in that is already complete,
                        // counts as failure for this action.
                        resultVal = ActionConstants.defaultErrorMessage
                    }
                    synchronized(executeResult) { executeResult.element = (resultVal) }
                },
                {
                    it.printStackTrace()
                    synchronized(executeResult) { executeResult.element = (that.errorMessage(metadata, it)) }
                },
            )
        }
    }
}
