/*
 * Builds the networking stack, one repository and two preference wrappers once, then hands these
 * same three instances to both the splash and pre view-model factories through their static
 * setters. The initialized flag guards the whole sequence, so repeat calls return at once and
 * nothing is rebuilt. Retrofit must be registered with RetrofitProvider before the API is created
 * from it, and both factories are filled in only after every object is built.
 */
package com.ralratra.sdui.internal.mvi.di

import android.content.Context
import com.ralratra.sdui.internal.AppContextHolder
import com.ralratra.sdui.internal.http.ApiService
import com.ralratra.sdui.internal.mvi.data.network.RetrofitProvider
import com.ralratra.sdui.internal.mvi.data.network.retrofit.RetrofitFactory
import com.ralratra.sdui.internal.mvi.data.repositories.DefaultAppRepository
import com.ralratra.sdui.internal.mvi.di.dispatchers.DefaultDispatchers
import com.ralratra.sdui.internal.mvi.di.interceptors.HeaderInterceptor
import com.ralratra.sdui.internal.mvi.di.interceptors.RedirectInterceptor
import com.ralratra.sdui.internal.mvi.domain.repositories.ServiceRepository
import com.ralratra.sdui.internal.ui.pre.PreViewModelFactory
import com.ralratra.sdui.internal.ui.splash.SplashViewModelFactory
import com.ralratra.sdui.internal.util.datastore.PactPreferences

/**
 * Holds the one-time wiring of networking, preferences and view-model factories; baseUrl and the
 * data stores come from AppContextHolder, so the environment must be set before AppContextHolder.setUp
 * calls this.
 */
internal object SduiInitializer {

    /**
     * Process-wide guard for initialize; setInitialized is the only place that writes it.
     */
    private var initialized = false

    fun isInitialized() = initialized

    fun initialize(context: Context) {
        if (isInitialized()) return

        val appDependencies = AppContextHolder.value
        // The Retrofit instance must be handed to RetrofitProvider here, before
        // create(ApiService) below reads it.
        val retrofit = RetrofitFactory(
            baseUrl = appDependencies.baseUrl, headerInterceptor = HeaderInterceptor, redirectionInterceptor = RedirectInterceptor
        ).createRetrofit().also(RetrofitProvider::setRetrofit)

        val api = RetrofitProvider.create(ApiService::class.java)
        val dispatchers = DefaultDispatchers
        val appServiceRepository = DefaultAppRepository(dispatchersProvider = dispatchers, appServiceApi = api)

        // Two separate data stores, one general and one for media, each get their own
        // PactPreferences wrapper.
        val pactDataStorePreferences = PactPreferences(AppContextHolder.getDataStore(context))
        val pactMediaDataStorePreferences = PactPreferences(AppContextHolder.getMediaDataStore(context))

        // Splash and pre receive the very same repository and preference objects, so state held by
        // these objects is shared between the two flows.
        SduiInitializer.bindSplashDependencies(pactDataStorePreferences, pactMediaDataStorePreferences, appServiceRepository)
        SduiInitializer.bindPreDependencies(pactDataStorePreferences, pactMediaDataStorePreferences, appServiceRepository)

        // Set only after every step above returns, so an exception thrown earlier leaves the flag
        // false and the next call starts over from scratch.
        setInitialized(true)
    }

    /**
     * Public, so callers can clear the guard with false and make the next initialize rebuild and
     * rebind everything.
     */
    fun setInitialized(value: Boolean) {
        initialized = value
    }

    /**
     * Fills PreViewModelFactory through its setter methods, while bindSplashDependencies assigns
     * SplashViewModelFactory's properties directly.
     */
    fun bindPreDependencies(
        pactDataStorePreferences: PactPreferences,
        pactMediaDataStorePreferences: PactPreferences,
        appServiceRepository: ServiceRepository,
    ) {
        PreViewModelFactory.setPactDataStorePreferences(pactDataStorePreferences)
        PreViewModelFactory.setPactMediaDataStorePreferences(pactMediaDataStorePreferences)
        PreViewModelFactory.setAppServiceRepository(appServiceRepository)
    }

    fun bindSplashDependencies(
        pactDataStorePreferences: PactPreferences,
        pactMediaDataStorePreferences: PactPreferences,
        appServiceRepository: ServiceRepository,
    ) {
        SplashViewModelFactory.pactDataStorePreferences = pactDataStorePreferences
        SplashViewModelFactory.pactMediaDataStorePreferences = pactMediaDataStorePreferences
        SplashViewModelFactory.appServiceRepository = appServiceRepository
    }

}
