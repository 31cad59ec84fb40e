/*
 * Starts the places service by passing the API key, or "" when it is null, to
 * AppContextHolder.initPlaces.
 */
package com.ralratra.sdui.internal.util.sdk

import com.ralratra.sdui.internal.AppContextHolder

data class GooglePlaces(
    val apiKey: String?,
) {
    fun init() {
        AppContextHolder.initPlaces(apiKey ?: "")
    }
}
