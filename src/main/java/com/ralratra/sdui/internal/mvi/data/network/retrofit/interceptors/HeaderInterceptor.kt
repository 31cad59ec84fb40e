package com.ralratra.sdui.internal.mvi.data.network.retrofit.interceptors

import okhttp3.Interceptor

/**
 * Interceptor interface for modifying HTTP headers.
 */
internal interface HeaderInterceptor : Interceptor
