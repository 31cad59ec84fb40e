package com.ralratra.sdui.sdk

import java.io.Serializable

/**
 * Host-provided completion callback for a presented Pact flow.
 */
interface PactFrameworkCallback : Serializable {
    /**
     * Called when the Pact flow finishes.
     *
     * @param success whether the flow finished successfully.
     */
    fun onFinish(success: Boolean)
}
