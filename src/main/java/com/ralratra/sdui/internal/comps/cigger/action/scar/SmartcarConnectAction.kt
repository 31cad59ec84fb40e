package com.ralratra.sdui.internal.comps.cigger.action.scar

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.AppContextHolder
import com.ralratra.sdui.internal.comps.cigger.action.ActionConstants
import com.ralratra.sdui.internal.comps.cigger.action.ScreenAction
import com.ralratra.sdui.internal.comps.screen.ScreenModel
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.sdk.PactFrameworkEnvironment
import com.ralratra.sdui.sdk.PactServerDrivenUI
import com.smartcar.sdk.SmartcarAuth
import com.smartcar.sdk.SmartcarResponse
import kotlin.concurrent.thread

/**
 * Smartcar Connect authorization action.
 *
 * execute() starts the Smartcar auth flow on a separate thread and blocks until the
 * auth code arrives, the user backs out of the flow, or the wait times out.
 */
class SmartcarConnectAction : ScreenAction(), LifecycleObserver {

    /**
     * Written by handleResponse() and onResume() and polled by execute(). Null means the flow is
     * still pending; otherwise it holds "OK" or "CANCEL".
     */
    @Volatile private var result : String? = null
    private var cancelled = false

    private var paused = false
    /**
     * True from execute() until a response arrives. A resume counts as a cancel only while this is
     * set.
     */
    private var flowStarted = false

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        paused = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {

        // Detect the user backing out of the auth flow:
        // a resume after a pause while the flow is still pending counts as a cancel.
        //
        // Guard with `result == null` so we don't overwrite a result that handleResponse()
        // already filled in.
        if (paused && flowStarted && result == null) {
            result = "CANCEL"
            paused = false
            // Once set, handleResponse() ignores any later response, so a late auth code cannot
            // turn a cancel into "OK".
            cancelled = true
        }
    }


    override fun execute(metadata: JsonObject, pactScreen: ScreenModel): String {
        // Set before the auth thread starts, so a pause and resume during launch already counts as
        // backing out.
        flowStarted = true // Start tracking the flow

        // Every environment except Production is treated as UAT when the auth is built.
        val isUAT = PactServerDrivenUI.environment != PactFrameworkEnvironment.Production

        val config = AppUtils.gson.fromJson(metadata, SmartcarConnectTriggerMetadata::class.java)
        val vin = config.vin
        val scope = config.scope

        thread {
            Thread.sleep(1L)

            val auth: SmartcarAuth = SmartcarAuth(
                SmartcarConfig.getClientId(),
                SmartcarConfig.getRedirectUri(),
                scope,
                isUAT
            ) { response ->
                handleResponse(this@SmartcarConnectAction, response)
            }

            // Build auth URL, with optional single-select VIN
            val authUrl = if (vin != null) {
                // With a VIN, the flow is limited to that single vehicle. A null builder gives an
                // empty URL.
                auth.authUrlBuilder()?.setSingleSelect(true)?.setSingleSelectVin(vin)?.build() ?: ""
            } else {
                auth.authUrlBuilder()?.build()
            }

            // Launch authorization flow
            auth.launchAuthFlow(AppContextHolder.context, authUrl)
        }

        // Waits on the calling thread. The thread must be allowed to block for up to the full
        // timeout.
        try {
            var elapsed = 0L
            // 600000 ms at 8 ms per step is up to 75000 polls. Only sleep time is counted, so the
            // real wait can run longer.
            while (elapsed < ActionConstants.TIMEOUT_MS && result == null) {
                Thread.sleep(ActionConstants.TOKEN_TTL_STEP)
                elapsed += ActionConstants.TOKEN_TTL_STEP
            }
            // On timeout the result is still null, so the default error message is returned.
            return result ?: ActionConstants.defaultErrorMessage
        } catch (e: Exception) {
            e.printStackTrace()
            return result ?: ActionConstants.defaultErrorMessage
        }
    }


    // Smartcar response handling on response from the flow.
    companion object {
        /**
         * Result rules: an auth code gives "OK", a missing code gives "CANCEL". Responses are
         * ignored after onResume() has already cancelled.
         */
        private fun handleResponse(vic: SmartcarConnectAction, response: SmartcarResponse) {
            if (isCancelled(vic)) return
            // Cleared first so a resume after the response is not taken as a cancel.
            vic.flowStarted = false // Flow has ended, mark it as such
            response.code?.let{
                val originalStyleJsonObject = vic.model?.styleJson
                vic.model?.let {
                    // If styleJson is absent, a new object holding only the code replaces it. If
                    // the model is null, the code is dropped but the result is still "OK".
                    when(originalStyleJsonObject != null) {
                        true-> vic.model?.styleJson?.addProperty(SmartcarConfig.AUTH_CODE_KEY, response.code)
                        false -> {
                            val newStyleJsonObject = JsonObject()
                            newStyleJsonObject.addProperty(SmartcarConfig.AUTH_CODE_KEY, response.code)
                            it.styleJson = newStyleJsonObject
                        }
                    }
                }
                // Set only after the code is stored, so a caller that sees "OK" finds the code in
                // styleJson.
                setResult(vic, "OK")
            }
            if(response.code == null){
                setResult(vic, "CANCEL")
            }
        }
        private fun setResult(vic: SmartcarConnectAction, result: String) { vic.result = result }
        private fun isCancelled(vic: SmartcarConnectAction) = vic.cancelled
    }
}
