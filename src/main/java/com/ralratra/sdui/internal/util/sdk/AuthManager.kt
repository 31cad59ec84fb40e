/*
 * Connects Amplify Cognito authentication to HTTP requests and sign-in confirmation. An
 * AuthManager instance's configure must run first: it registers the Cognito plugin, configures
 * Amplify, and stores the header names and the isConfigured flag in the companion, where every
 * instance and static caller shares them. addAuthHeaders then blocks on an Amplify session fetch
 * and copies the user pool tokens into a request builder under those header names.
 * refreshCognitoSession works separately through reflection on AWSMobileClient's user pool, and
 * confirmSignIn reports the result of a confirmation code to a callback.
 */
package com.ralratra.sdui.internal.util.sdk

import android.os.Looper
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin
import com.amplifyframework.auth.cognito.AWSCognitoAuthSession
import com.amplifyframework.core.Amplify
import com.amplifyframework.core.AmplifyConfiguration
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.AppContextHolder
import com.ralratra.sdui.internal.ext.getFieldValue
import com.ralratra.sdui.internal.http.model.AuthConfig
import com.ralratra.sdui.internal.util.AppUtils
import java.util.concurrent.CountDownLatch
import kotlin.reflect.full.declaredMemberFunctions
import kotlin.reflect.jvm.isAccessible
import okhttp3.Request
import org.json.JSONObject

class AuthManager(private val authConfig: AuthConfig) {

    /**
     * Configures Amplify with the Cognito plugin once, if an Amplify config is present.
     */
    fun configure() {
        // isConfigured becomes true only after a configuration succeeds, so a call that returned
        // early or threw leaves it false, and the next call runs the whole setup again.
        if (isConfigured) {
            return
        }
        var configured = false
        try {
            // With no Amplify config the method returns before the header names are set, so they
            // stay uninitialized and addAuthHeaders adds no headers.
            if (authConfig.amplifyConfig == null) {
                return
            }
            // A missing header key becomes an empty string, and addAuthHeaders treats an empty
            // name as "do not send this header".
            idTokenHeader = authConfig.idTokenHeaderKey ?: ""
            accessTokenHeader = authConfig.accessTokenHeaderKey ?: ""
            Amplify.addPlugin(AWSCognitoAuthPlugin())
            // The stored config is turned into its string form and parsed again into an org.json
            // object, which is what the Amplify configuration builder takes.
            val configuration: AmplifyConfiguration = AmplifyConfiguration.builder(JSONObject(authConfig.amplifyConfig.toString()))
                .devMenuEnabled(false)
                .build()
            Amplify.configure(configuration, AppContextHolder.context)
            configured = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached after a success or a caught exception. An exception leaves configured false.
        isConfigured = configured
    }

    companion object AuthHelper {
        /**
         * Companion state is shared by every AuthManager, so the last successful configure decides
         * the header names used by all callers.
         */
        var isConfigured: Boolean = false
        lateinit var idTokenHeader: String
        lateinit var accessTokenHeader: String

        /**
         * Refreshes the cached Cognito user pool session through reflection.
         */
        @JvmStatic
        fun refreshCognitoSession(): Boolean {
            val mobility = AWSMobileClient.getInstance()
            // Reads the client's non-public "userpool" field. If it is missing or null, nothing is
            // tried and the method returns false.
            val privateCognitoUserPool = mobility.getFieldValue("userpool") as CognitoUserPool?
            privateCognitoUserPool?.let { cognitoUserPool ->
                try {
                    // cognitoUser.readCachedTokens()
                    val cognitoUser = cognitoUserPool.currentUser
                    // The private CognitoUser method is found by name. If it is not found, the
                    // call yields null, the cast to a non-null session throws, and the catch below
                    // turns that into a false result.
                    val readCachedTokens = CognitoUser::class.declaredMemberFunctions.firstOrNull { it.name == "readCachedTokens" }
                    readCachedTokens?.isAccessible = true
                    val data = readCachedTokens?.call(cognitoUser) as CognitoUserSession

                    // cognitoUser.refreshSession(data)
                    val refreshingUser = cognitoUserPool.currentUser
                    val refreshSession = CognitoUser::class.declaredMemberFunctions.firstOrNull { it.name == "refreshSession" }
                    refreshSession?.isAccessible = true
                    // The session just read from the cache is passed to the refresh method, and
                    // the refreshed session is written back in the next step.
                    val data2 = refreshSession?.call(refreshingUser, data) as CognitoUserSession

                    // cognitoUser.cacheTokens(data2)
                    val cachingUser = cognitoUserPool.currentUser
                    val cacheTokens = CognitoUser::class.declaredMemberFunctions.firstOrNull { it.name == "cacheTokens" }
                    cacheTokens?.isAccessible = true
                    // If cacheTokens cannot be found, this call is skipped and the method still
                    // returns true.
                    cacheTokens?.call(cachingUser, data2)
                    return true
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // False means either no user pool was available or one of the reflective steps threw.
            return false
        }

        /**
         * AddAuthHeaders
         */
        @JvmStatic
        fun addAuthHeaders(builder: Request.Builder) {
            try {
                var idTokenJob: String?  = null
                var accessTokenJob: String? = null
                // A count of one means the first callback to run releases the waiting thread.
                val fetchLatch = CountDownLatch(1)

                // Either callback sets both locals to a token or an empty string, never null, which
                // ends the wait below.
                Amplify.Auth.fetchAuthSession(
                        { result ->
                            val cognitoAuthSession = result as AWSCognitoAuthSession
                            // A missing token set or token becomes an empty string, which the
                            // checks below treat as "no header".
                            accessTokenJob = cognitoAuthSession.userPoolTokens.value?.accessToken ?: ""
                            idTokenJob = cognitoAuthSession.userPoolTokens.value?.idToken ?: ""
                            fetchLatch.countDown()
                            Thread.currentThread().toString()
                        },
                        { error ->
                            error.toString()
                            accessTokenJob = ""
                            idTokenJob = ""
                            fetchLatch.countDown()
                        }
                )

                // Wait until the session callback has delivered the tokens
                val fetchStartTime = System.currentTimeMillis()
                // Blocks the calling thread until one of the callbacks has run.
                fetchLatch.await()
                val fetchEndTime = System.currentTimeMillis()

                Thread.currentThread().toString()
                Looper.myLooper() == Looper.getMainLooper()

                val idToken = idTokenJob
                val accessToken = accessTokenJob

                // A header is added only when configure has set its name, the name is non-empty
                // and the token is non-empty. For example, after the error callback both tokens
                // are "", so the builder is left unchanged.
                if (::idTokenHeader.isInitialized) {
                    if (!idToken.isNullOrEmpty() && idTokenHeader.isNotEmpty()) {
                        if (!idToken.isNullOrEmpty()) {
                            builder.addHeader(idTokenHeader, idToken)
                        }
                    }
                }

                if (::accessTokenHeader.isInitialized) {
                    if (!accessToken.isNullOrEmpty() && accessTokenHeader.isNotEmpty()) {
                        if (!accessToken.isNullOrEmpty()) {
                            builder.addHeader(accessTokenHeader, accessToken)
                        }
                    }
                }
            } catch ( ex: Exception ) {
                // Any exception is swallowed, and the builder keeps any headers that were added
                // before it.
                ex.message
            }

        }

        @JvmStatic
        fun confirmSignIn(code: String, onSignInFinish: (Boolean, String?) -> Unit) {
            // onSignInFinish gets (isSignInComplete, null) on success and (false, message) on
            // failure, and runs on whatever thread Amplify uses for the callback.
            Amplify.Auth.confirmSignIn(
                    code,
                    { authSignInResult ->
                        authSignInResult.isSignInComplete
                        onSignInFinish(authSignInResult.isSignInComplete, null as String?)
                    },
                    { authException ->
                        authException.printStackTrace()

                        // Prefers the cause's message, then the exception's own message, then "".
                        var errorMessage = authException.cause?.message ?: authException.message ?: ""

                        // Four known sign-in failure texts are each replaced by the same localized
                        // string, and any other message is passed to the callback unchanged.
                        if (errorMessage.contains("Cannot call confirmSignIn(String, Callback) without initiating sign-in")) {
                            errorMessage = AppUtils.helpers.getString(R.string.toast_deeplink_confirm_sign_in_failed)
                        } else if (errorMessage.contains("Incorrect username or password")) {
                            errorMessage = AppUtils.helpers.getString(R.string.toast_deeplink_confirm_sign_in_failed)
                        } else if (errorMessage.contains("Invalid session for the user")) {
                            errorMessage = AppUtils.helpers.getString(R.string.toast_deeplink_confirm_sign_in_failed)
                        } else if (errorMessage.contains("confirmSignIn called after signIn has succeeded")) {
                            errorMessage = AppUtils.helpers.getString(R.string.toast_deeplink_confirm_sign_in_failed)
                        }

                        onSignInFinish(false, errorMessage)
                    }
            )
        }
    }
}
