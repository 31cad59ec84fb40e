/*
 * Shares one Retrofit instance for creating API service implementations, and setRetrofit must run
 * before create.
 */
package com.ralratra.sdui.internal.mvi.data.network

import retrofit2.Retrofit

internal object RetrofitProvider {
    
    private lateinit var retrofit: Retrofit
    
    fun setRetrofit(retrofit: Retrofit) {
        this.retrofit = retrofit
    }
    
    fun <T> create(api: Class<T>): T {
        return retrofit.create(api)
    }
}
