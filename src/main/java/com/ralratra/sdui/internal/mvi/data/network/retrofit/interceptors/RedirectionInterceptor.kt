package com.ralratra.sdui.internal.mvi.data.network.retrofit.interceptors

import okhttp3.Interceptor

/**
 * Interceptor interface for handling HTTP redirections.
 */
internal interface RedirectionInterceptor : Interceptor
