/*
 * Runs a splash screen's startup sequence and reports progress through one StateFlow of
 * SplashEffect values, which starts at Loading. The sequence fetches the app config, stores it as
 * JSON, passes it to initApp, then fetches and stores the component library, loads it, and opens a
 * starting view. A failed step sets an Error effect whose retry reruns only that step. Navigation
 * hooks from the base class are turned into effects in the same flow. A second flow holds the
 * isPactApp flag.
 */
package com.ralratra.sdui.internal.ui.splash

import android.net.Uri
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.http.model.AppInfo
import com.ralratra.sdui.internal.mvi.domain.repositories.ServiceRepository
import com.ralratra.sdui.internal.mvi.ui.base.viewModel.BaseFlowViewModel
import com.ralratra.sdui.internal.mvi.ui.model.SdkSession
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.internal.util.datastore.PactPreferences
import com.ralratra.sdui.sdk.PactServerDrivenUI
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class SplashViewModel(
    appServiceRepository: ServiceRepository,
    pactDataStorePreferences: PactPreferences,
    pactMediaDataStorePreferences: PactPreferences,
) : BaseFlowViewModel(
    appServiceRepository = appServiceRepository,
    pactDataStorePreferences = pactDataStorePreferences,
    pactMediaDataStorePreferences = pactMediaDataStorePreferences
) {

    private val splashMutableStateFlow: MutableStateFlow<SplashEffect> =
        MutableStateFlow(SplashEffect.Loading)
    val splashStateFlow: StateFlow<SplashEffect> = splashMutableStateFlow.asStateFlow()

    fun fetchAppInfo() {
        safeRun {
            // On failure, the retry lambda calls fetchAppInfo again, so the config request is
            // repeated from the start.
            when (val appInfoResult = appServiceRepository.fetchAppConfig()) {
                is com.ralratra.sdui.internal.mvi.domain.Result.Success -> {
                    processAppInfo(appInfoResult.value)
                }

                is com.ralratra.sdui.internal.mvi.domain.Result.Failure ->
                    showError(appInfoResult.error) {
                        fetchAppInfo()
                    }
            }
        }
    }

    private suspend fun processAppInfo(appInfo: AppInfo) {
        // The config is saved before initApp runs and before the library is fetched, so it is
        // stored even if a later step fails.
        saveAppInfo(appInfo)
        initApp(appInfo)
        loadComponentLibrary(appInfo.startingUri)
    }

    private suspend fun loadComponentLibrary(startingUri: String) {
        // On failure, the retry reloads only the library and keeps the same startingUri; it does
        // not fetch the config again.
        when (val librariesResult = appServiceRepository.fetchHome()) {
            is com.ralratra.sdui.internal.mvi.domain.Result.Success -> {
                applyComponentLibrary(librariesResult.value, startingUri)
            }

            is com.ralratra.sdui.internal.mvi.domain.Result.Failure -> {
                showError(librariesResult.error) {
                    loadComponentLibrary(startingUri)
                }
            }
        }
    }

    private suspend fun applyComponentLibrary(
        jsonObject: JsonObject,
        startingUri: String,
    ) {
        // The library JSON is stored and loaded before the starting view opens, so openView runs
        // only after the library is in place.
        saveAndSetComponentLibrary(jsonObject)
        loadStartingUri(startingUri)
    }

    private suspend fun saveAndSetComponentLibrary(componentLibraryJson: JsonObject) {
        saveComponentLibrary(componentLibraryJson)
        loadComponentLibrary(componentLibraryJson)
    }

    private suspend fun loadStartingUri(startingUri: String) {
        safeRun {
            val params = JsonObject()
            // A non-null preset URI from PactServerDrivenUI always takes priority over the
            // server's value. If the preset is null, the server's startingUri is opened.
            val presetUri = PactServerDrivenUI.presetStartUri
            val newStartUri =
                if (presetUri == null) startingUri
                else presetUri
            openView(newStartUri, params)
        }
    }

    override suspend fun renderViewState(appViewState: SdkSession, needPageAnimation: Boolean) {
        // Every rendered session sets Success, whatever its content or the animation flag.
        splashMutableStateFlow.value = SplashEffect.Success
    }

    /**
     * loadingWhenRetry is not used; every error goes through the same Error effect.
     */
    override fun onError(error: Throwable, loadingWhenRetry: Boolean, retry: suspend () -> Unit) {
        showError(error, retry)
    }

    override fun dialPhone(phoneNumber: String) {
        splashMutableStateFlow.value = SplashEffect.CallPhone(phoneNumber)
    }

    override fun openUri(uri: Uri) {
        // Every URI passed here is emitted as a SendEmail effect, whatever its scheme.
        splashMutableStateFlow.value = SplashEffect.SendEmail(uri)
    }

    override fun openWebView(webViewUrl: String) {
        splashMutableStateFlow.value = SplashEffect.ShowWebView(webViewUrl)
    }

    private fun showError(error: Throwable, retry: suspend () -> Unit) {
        error.printStackTrace()
        // The retry first sets Retry, then reruns the failed step inside safeRun, so a repeated
        // failure sets a new Error effect.
        splashMutableStateFlow.value = SplashEffect.Error(
            error = error,
            retry = {
                safeRun {
                    splashMutableStateFlow.value = SplashEffect.Retry
                    retry.invoke()
                }
            }
        )
    }

    /**
     * PACT APP states
     */
    private val pactAppMutableState = MutableStateFlow(SplashActivityViewState(isPactApp = false))
    val pactAppStateFlow: StateFlow<SplashActivityViewState> = pactAppMutableState.asStateFlow()

    fun setPactAppState(isPactApp: Boolean) {
        // copy changes only isPactApp and keeps any other state fields.
        pactAppMutableState.value = pactAppStateFlow.value.copy(isPactApp = isPactApp)
    }

    private suspend fun saveAppInfo(appInfo: AppInfo) {
        val appInfoEntityString = AppUtils.gson.toJson(appInfo)
        // The config is stored as a Gson JSON string under the appInfo key.
        pactDataStorePreferences.setString(PactPreferences.appInfo, appInfoEntityString)
    }

    private suspend fun saveComponentLibrary(componentLibraryJson: JsonObject) {
        val componentLibraryJsonString = componentLibraryJson.toString()
        pactDataStorePreferences.setString(PactPreferences.appComponentLibrary, componentLibraryJsonString)
    }
}
