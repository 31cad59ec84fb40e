/*
 * Starts a server-driven journey from the activity's intent. It initializes the SDK in the
 * Development environment, then shows it with the landing URI and smart-recover flag from the same
 * intent, and keeps the outcome in finished.
 */
package com.ralratra.sdui.example

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ralratra.sdui.sdk.PactFrameworkCallback
import com.ralratra.sdui.sdk.PactFrameworkConfiguration
import com.ralratra.sdui.sdk.PactFrameworkEnvironment
import com.ralratra.sdui.sdk.PactPresentationConfiguration
import com.ralratra.sdui.sdk.PactServerDrivenUI

/**
 * The host app's part and no more: it launches a journey with the key it is given and keeps the
 * journey's result.
 */
class HostActivity : AppCompatActivity() {

    /**
     * Null until the SDK reports the journey's end, then true or false as onFinish gives it.
     */
    var finished: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key extra falls back to SAMPLE_KEY, so the activity also starts with no
        // extras.
        val key = intent.getStringExtra(EXTRA_KEY) ?: SAMPLE_KEY
        PactServerDrivenUI.initialize(
            key,
            PactFrameworkConfiguration(environment = PactFrameworkEnvironment.Development)
        ).show(
            this,
            PactPresentationConfiguration(
                landingUri = intent.getStringExtra(EXTRA_LANDING_URI),
                smartRecover = intent.getBooleanExtra(EXTRA_SMART_RECOVER, false),
                onFinish = object : PactFrameworkCallback {
                    override fun onFinish(success: Boolean) {
                        finished = success
                    }
                }
            )
        )
    }

    /**
     * Extra names that onCreate reads; a launcher must use these keys for its values to reach the
     * SDK.
     */
    companion object {
        const val EXTRA_KEY = "key"
        const val EXTRA_SMART_RECOVER = "smartRecover"
        const val EXTRA_LANDING_URI = "landingUri"
        const val SAMPLE_KEY = "sample-key"
    }
}
