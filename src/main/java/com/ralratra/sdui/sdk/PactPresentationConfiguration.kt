package com.ralratra.sdui.sdk

import com.google.gson.JsonObject

/**
 * Per-launch presentation-time options used to configure a Pact flow.
 * This keeps sdk config separate from per presentation options.
 * 
 * Use this type to seed initialization data, override the initial navigation uri,
 * or provide a completion callback for one launch of the flow.
 *
 * @property initContext Optional context stored during sdk init.
 * @property landingUri Optional initial uri; null or empty means none.
 * @property smartRecover Enables smart recovery.
 * @property onFinish Optional callback invoked when the flow finishes.
 */
class PactPresentationConfiguration(
    val initContext: JsonObject? = JsonObject(),
    val landingUri: String? = "",
    val smartRecover: Boolean = false,
    val onFinish: PactFrameworkCallback? = null
)
