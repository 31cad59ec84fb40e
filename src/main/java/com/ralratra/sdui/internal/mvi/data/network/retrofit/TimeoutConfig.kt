/*
 * Client timeouts in seconds, so each 120L is two minutes, and the call timeout bounds a whole
 * call.
 */
package com.ralratra.sdui.internal.mvi.data.network.retrofit

/**
 * Configuration for network timeouts.
 */
internal object TimeoutConfig {
    const val CONNECT_TIMEOUT = 120L
    const val WRITE_TIMEOUT = 120L
    const val READ_TIMEOUT = 120L
    const val CALL_TIMEOUT = 120L
}
