/*
 * Follows 3xx responses itself when their Location points under the configured base URL's /api
 * path, recording the rest of that location as the session's view URI. All other responses go back
 * unchanged.
 */
package com.ralratra.sdui.internal.mvi.di.interceptors

import com.ralratra.sdui.internal.AppContextHolder
import com.ralratra.sdui.internal.mvi.data.network.retrofit.interceptors.RedirectionInterceptor
import com.ralratra.sdui.internal.mvi.ui.model.SdkSession
import okhttp3.Interceptor
import okhttp3.Response

internal object RedirectInterceptor : RedirectionInterceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.code in (300..399)) {
            val newLocation = response.header("Location")
            val disabledPattern = "${AppContextHolder.value.baseUrl}/api"
            if (newLocation?.contains(disabledPattern) == true) {
                // When Location is the pattern followed by /home, viewUri becomes /home; a
                // Location exactly equal to the pattern gives an empty string and
                // SdkSession.viewUri keeps its old value.
                val viewUri = newLocation.substring(disabledPattern.length)
                if (viewUri.isNotEmpty()) {
                    SdkSession.viewUri = viewUri
                }
                // Closes the redirect response to release its body before the same chain proceeds
                // again with the new URL.
                response.close()
                val redirectRequest = chain.request().newBuilder().url(newLocation).build()
                return chain.proceed(redirectRequest)
            }
        }
        return response
    }
}
