/*
 * Builds a Retrofit client over OkHttp from a base URL and two injected interceptors, using the
 * TimeoutConfig values as seconds. Responses are parsed with lenient Gson, and service methods can
 * return RxJava 2 types. The logging helper changes an OkHttp builder that the caller passes in.
 */
package com.ralratra.sdui.internal.mvi.data.network.retrofit

import com.google.gson.GsonBuilder
import com.ralratra.sdui.internal.mvi.data.network.retrofit.interceptors.HeaderInterceptor
import com.ralratra.sdui.internal.mvi.data.network.retrofit.interceptors.RedirectionInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Factory for creating Retrofit instances with configured interceptors and timeouts.
 */
internal class RetrofitFactory(
    private val baseUrl: String,
    private val headerInterceptor: HeaderInterceptor,
    private val redirectionInterceptor: RedirectionInterceptor
) {

    /**
     * Create Retrofit instance with all configurations.
     */
    fun createRetrofit(): Retrofit {
        // Interceptors run in the order they are added, so the header interceptor sees each
        // request first. Automatic redirect following is off, so 3xx responses come back to the
        // interceptors and the caller unchanged.
        val clientBuilder = OkHttpClient.Builder()
            .connectTimeout(TimeoutConfig.CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(TimeoutConfig.WRITE_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(TimeoutConfig.READ_TIMEOUT, TimeUnit.SECONDS)
            .callTimeout(TimeoutConfig.CALL_TIMEOUT, TimeUnit.SECONDS)
            .addInterceptor(headerInterceptor)
            .addInterceptor(redirectionInterceptor)
            .followRedirects(false)
            .followSslRedirects(false)

        val client = clientBuilder.build()
        // Lenient mode lets Gson accept loosely formed JSON, such as unquoted names or
        // single-quoted strings.
        val gson = GsonBuilder().setLenient().create()

        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(client)
            .build()
    }

    /**
     * Add logging interceptor for debugging purposes.
     */
    fun addLoggingInterceptor(clientBuilder: OkHttpClient.Builder) {
        val loggingInterceptor = HttpLoggingInterceptor()
        // BODY level logs the request and response lines, headers and full bodies.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        clientBuilder.addInterceptor(loggingInterceptor)
    }
}
