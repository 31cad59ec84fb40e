package com.ralratra.sdui.internal.comps.cigger.action.pact

/**
 * Keys and values of the result status metadata.
 */
internal object PactStatusKeys {
    /** The key in the metadata to check for status. */
    const val STATUS_KEY = "status"
    /** The value expected for successful completion. */
    const val SUCCESS_VALUE = "SUCCESS"
    /** The value expected when screen is dismissed. */
    const val DISMISSED_VALUE = "DISMISSED"
}
