package com.ralratra.sdui.sdk

import android.app.Activity
import android.content.Context
import com.google.gson.JsonObject
import com.ralratra.sdui.R
import com.ralratra.sdui.SplAct
import com.ralratra.sdui.internal.AppContextHolder
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.internal.util.datastore.PactPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Entry point for configuring and presenting the Pact SDK.
 *
 * Use [initialize] to capture the API key and app-level configuration, then call
 * [show] to register values, prepare launch state, and start the flow.
 *
 *
 * Example:
 * ```
 * pactSDK = PactServerDrivenUI.initialize(
 *   key,
 *   pactFrameworkConfiguration = PactFrameworkConfiguration(environment = PactFrameworkEnvironment.Development)
 * )
 *
 * fun launch(activity: Activity) {
 *   pactSDK.show(
 *      activity,
 *      pactPresentationConfiguration = PactPresentationConfiguration(
 *          smartRecover = true,
 *          initContext = JsonObject(),
 *          onFinish = object : PactFrameworkCallback {
 *              override fun onFinish(success: Boolean) {
 *                  // handle result
 *              }
 *          }
 *      )
 *   )
 * }
 * ```
 */
class PactServerDrivenUI private constructor(
    private val apiKey: String,
    private val pactFrameworkConfiguration: PactFrameworkConfiguration
) {

    internal fun init(context: Context, pactPresentationConfiguration: PactPresentationConfiguration, afterInit: () -> Unit) {
        // An empty key shows a toast and returns before any state changes, so afterInit never runs
        // and the flow is not started.
        if (apiKey.isEmpty()) {
            AppUtils.helpers.showToastFromContext(context, R.string.sdk_toast_key_missed)
            return
        }
        licenseKey = apiKey
        environment = pactFrameworkConfiguration.environment
        // An empty configured number falls back to the same default the companion field starts
        // with.
        supportPhoneNumber = pactFrameworkConfiguration.supportPhoneNumber.ifEmpty {
            "+1 (555) 010-0199"
        }
        smartRecover = pactPresentationConfiguration.smartRecover
        onFinishCallback = pactPresentationConfiguration.onFinish
        initContext = pactPresentationConfiguration.initContext
        // The flag changes only when the key is present; otherwise it keeps the value from any
        // earlier init in this process.
        if (initContext != null && initContext!!.has("isPactApp")) {
            isPactApp = initContext?.get("isPactApp")?.asBoolean ?: false
        }
        // Both null and "" become null, so presetStartUri is never an empty string.
        pactPresentationConfiguration.landingUri.let {
            presetStartUri = if (it != null&& it.isNotEmpty()) it
                else null
        }

        // store sdk config
        CoroutineScope(Dispatchers.IO).launch {
            // All five writes finish on an IO thread before the main-thread step, so setup and
            // afterInit run only once they return.
            PactPreferences(AppContextHolder.getDataStore(context)).setString(PactPreferences.keys.appSupportPhoneNumber, supportPhoneNumber)
            PactPreferences(AppContextHolder.getDataStore(context)).setInt(PactPreferences.keys.appEnvironment, environment.ordinal)
            PactPreferences(AppContextHolder.getDataStore(context)).setBoolean(PactPreferences.keys.appIsPactDirect, isPactApp)
            PactPreferences(AppContextHolder.getDataStore(context)).setBoolean(PactPreferences.keys.appSmartRecover, smartRecover)
            PactPreferences(AppContextHolder.getDataStore(context)).setString(PactPreferences.keys.appLicenseKey, apiKey)

            // finish setup on the main thread, then run the callback
            withContext(Dispatchers.Main) {
                // Setup comes before afterInit, so the holder is set up by the time the flow
                // starts.
                AppContextHolder.setUp(context);
                afterInit()
            }
        }
    }

    /**
     * Finishes SDK setup and opens the Pact flow.
     *
     * @param activity Current `Activity` used to launch the Pact experience.
     */
    fun show(activity: Activity, pactPresentationConfiguration: PactPresentationConfiguration) {
        // The activity is also the context for init, and the flow starts only if init gets past
        // the key check.
        init(activity, pactPresentationConfiguration) {
            SplAct.start(activity)
        }
    }

    /**
     * These fields are process-wide and each init overwrites them, so the most recent show decides
     * their values.
     */
    companion object {
        // License key taken from the API key on init.
        internal var licenseKey = ""
        // Support phone number; falls back to the default when empty.
        internal var supportPhoneNumber = "+1 (555) 010-0199"
        // Init context from the presentation configuration.
        internal var initContext: JsonObject? = null
        // Callback invoked when the Pact journey finishes.
        internal var onFinishCallback: PactFrameworkCallback? = null
        // Start uri from the presentation configuration, null when empty.
        internal var presetStartUri: String? = null
        // Selected environment for the SDK.
        internal var environment: PactFrameworkEnvironment = PactFrameworkEnvironment.Development
        // Read from the "isPactApp" entry of the init context.
        internal var isPactApp: Boolean = false
        // Controls smart recover.
        internal var smartRecover = false


        /** Returns whether the Pact flow has reported completion. */
        @Throws(InterruptedException::class)
        fun getSDKFinishStatus(context: Context): Boolean {
            // Blocks the calling thread until the stored value is read; first() takes one emission
            // and stops observing.
            return runBlocking {
                val appContext = AppContextHolder.getDataStore(context);
                val datastore = PactPreferences(appContext)
                datastore.observeBoolean(PactPreferences.keys.sdkFinishStatus).first()
            }
        }

        /** Returns the stored finish time of the Pact flow. */
        @Throws(InterruptedException::class)
        fun getSDKFinishTime(context: Context): String {
            // Blocks the caller in the same way, returning only the first emitted string.
            return runBlocking {
                val appContext = AppContextHolder.getDataStore(context);
                val datastore = PactPreferences(appContext)
                datastore.observeString(PactPreferences.keys.sdkFinishTime).first()
            }
        }

        /**
         * Initializes a Pact SDK instance with the required API key and optional configuration.
         *
         * @param apiKey The API key associated with your Pact integration.
         * @param pactFrameworkConfiguration Optional configuration that controls environment and support settings.
         * @return A configured Pact SDK instance ready to present the flow.
         */
        fun initialize(
            apiKey: String, pactFrameworkConfiguration: PactFrameworkConfiguration = PactFrameworkConfiguration()
        ): PactServerDrivenUI {
            // The key is not checked here; an empty key is caught only when show runs.
            return PactServerDrivenUI(apiKey, pactFrameworkConfiguration)
        }
    }

}
