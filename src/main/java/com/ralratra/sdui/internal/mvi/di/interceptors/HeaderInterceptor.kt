/*
 * Adds fixed client headers to every request passing through the chain: the platform, the app
 * version, the library version read from a string resource, the device's default time zone id and
 * language code, and a Bearer token built from the configured license key. AuthManager then adds
 * its own headers before the request is built and sent.
 */
package com.ralratra.sdui.internal.mvi.di.interceptors

import com.ralratra.sdui.internal.AppContextHolder
import com.ralratra.sdui.internal.ext.getStringResource
import com.ralratra.sdui.internal.mvi.data.network.retrofit.interceptors.HeaderInterceptor as RetrofitHeaderInterceptor
import com.ralratra.sdui.internal.util.sdk.AuthManager
import okhttp3.Interceptor
import okhttp3.Response
import org.threeten.bp.ZoneId
import java.util.Locale

internal object HeaderInterceptor : RetrofitHeaderInterceptor {
    private const val PLATFORM = "platform"
    private const val ANDROID = "android"
    private const val APP_VERSION = "appVersion"
    private const val PSDUI_LIBRARY_VERSION = "psduiLibraryVersion"
    private const val TIMEZONE = "timezone"
    private const val ACCEPT_LANGUAGE = "accept-language"
    private const val AUTHORIZATION = "Authorization"

    override fun intercept(chain: Interceptor.Chain): Response {
        // addHeader appends rather than replaces, so a request that already carries one of these
        // names ends up with two values for it.
        val request = chain.request()
            .newBuilder()
            .addHeader(PLATFORM, ANDROID)
            .addHeader(APP_VERSION, "1.0.7")
            .addHeader(PSDUI_LIBRARY_VERSION, getStringResource("PSDUI_LIBRARY_VERSION"))
            .addHeader(TIMEZONE, ZoneId.systemDefault().toString())
            .addHeader(ACCEPT_LANGUAGE, Locale.getDefault().language)
            .addHeader(AUTHORIZATION, "Bearer ${AppContextHolder.value.licenseKey}")
        // AuthManager gets the builder before build(), so whatever it adds is part of the request
        // that proceeds.
        AuthManager.addAuthHeaders(request)
        return chain.proceed(request.build())
    }
}
