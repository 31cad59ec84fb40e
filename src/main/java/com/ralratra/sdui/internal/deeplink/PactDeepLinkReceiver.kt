/*
 * Handles an incoming deep link URI in a short-lived activity. If AppContextHolder is initialized
 * and the path ends with /authenticate, it writes the email, code and redirect URI parsed from the
 * link to the data store, runs the registered deep-link callback and finishes. It finishes without
 * doing anything for other paths. If the holder is not initialized, it tracks the event, shows a
 * toast asking the user to keep the app running, and restarts the app from the splash activity.
 */
package com.ralratra.sdui.internal.deeplink

import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.ralratra.sdui.R
import com.ralratra.sdui.SplAct
import com.ralratra.sdui.internal.AppContextHolder
import com.ralratra.sdui.internal.deeplink.passwordless.DeepLinkResponseParser
import com.ralratra.sdui.internal.util.datastore.PactPreferences
import com.ralratra.sdui.internal.util.sdk.mixpanel
import kotlinx.coroutines.launch

/**
 * We receive the deeplink, store its params, and we go to the passwordless callback.
 * If the app isn't running, we restart it from the splash activity.
 */
class PactDeepLinkReceiver : AppCompatActivity() {
    companion object {
        private const val DEEPLINK_PATH = "/authenticate"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sdk_deeplink_receiver)

        // A launch with no data URI closes the activity at once.
        val deeplink = intent.data ?: return finish()
        // Escaping + as %2B keeps it a literal plus when the parser decodes query values, where +
        // could otherwise be read as a space.
        val deepLinkUri = Uri.parse(deeplink.toString().replace("+", "%2B"))
        val deepLinkInfo = DeepLinkResponseParser.parse(deepLinkUri)

        val app = AppContextHolder
        when (app.isInitialized()) {
            true -> {
                if (deepLinkUri.path?.endsWith(DEEPLINK_PATH) == true) {
                    // The flag is set before the coroutine starts, so it is already raised while
                    // the values are still being written.
                    AppContextHolder.hasPendingDeepLink = true
                    lifecycleScope.launch {
                        // apply deeplink params to app cache
                        val email = deepLinkInfo.email.orEmpty()
                        val code = deepLinkInfo.code.orEmpty()
                        val redirectUri = deepLinkInfo.redirectViewUri.orEmpty()

                        // The three writes run in order and all come before the callback, so the
                        // callback sees the new email, code and redirect URI.
                        PactPreferences(app.getDataStore(this@PactDeepLinkReceiver))
                            .setString(PactPreferences.passwordlessAuthEmail, email)
                        PactPreferences(app.getDataStore(this@PactDeepLinkReceiver))
                            .setString(PactPreferences.passwordlessAuthCode, code)
                        PactPreferences(app.getDataStore(this@PactDeepLinkReceiver))
                            .setString(PactPreferences.passwordlessAuthRedirectViewUri, redirectUri)

                        app.deepLinkCallback?.run()
                        // Finishing inside the coroutine keeps the activity alive until the writes
                        // and the callback have run.
                        this@PactDeepLinkReceiver.finish()
                    }
                } else {
                    finish()
                }
            }

            false -> {
                // user closed the app or the app was killed
                mixpanel?.track("deepLinkAppNotRunning")

                Toast.makeText(
                    this,
                    R.string.toast_deeplink_ensure_app_is_running,
                    Toast.LENGTH_LONG
                ).show()
                // The restart does not use the deep link's values, so the user has to open the
                // link again once the app is running.
                SplAct.restartApp(this)
                finish()
            }
        }
    }
}
