package com.ralratra.sdui.internal

import android.app.Activity
import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import com.ralratra.sdui.BuildConfig
import com.ralratra.sdui.internal.deeplink.passwordless.Callback
import com.ralratra.sdui.internal.mvi.di.SduiInitializer
import com.ralratra.sdui.internal.util.datastore.PactPreferences
import com.ralratra.sdui.sdk.PactFrameworkEnvironment
import com.ralratra.sdui.sdk.PactServerDrivenUI
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * The two preference files of the SDK; each delegate keeps one DataStore per process.
 */
private val Context.pactDataStore: DataStore<Preferences> by preferencesDataStore(name = PactPreferences.prefsName)
private val Context.pactMediaDataStore: DataStore<Preferences> by preferencesDataStore(name = PactPreferences.mediaFilePrefsName)

/**
 * The values the network layer reads: the backend address for the selected environment and the
 * license key sent with every request.
 */
internal data class AppDependencies(val baseUrl: String, val licenseKey: String)

/**
 * Process-wide holder of the application context, the SDK's data stores and the state shared
 * between the SDK's screens (deep link callback, Google Places key).
 */
internal object AppContextHolder {

    /** The application context, set by setUp. */
    lateinit var context: Context
        private set

    /** Google Places key from the app's sdkConfigs. */
    private var placesApiKey: String = ""

    /** Callback of the screen that handles a passwordless deep link, null while none is shown. */
    var deepLinkCallback: Callback? = null

    /** Set by the deep link receiver when it stored new deep link fields for the flow to read. */
    var hasPendingDeepLink: Boolean = false

    /**
     * Read on each access, so a changed environment or license key is seen. The Java system
     * property "pact.baseUrl", when set, takes the place of the environment's address.
     */
    val value: AppDependencies
        get() = AppDependencies(
            baseUrl = System.getProperty("pact.baseUrl") ?: when (PactServerDrivenUI.environment) {
                PactFrameworkEnvironment.Development -> BuildConfig.DEV_BASE_URL
                PactFrameworkEnvironment.Staging -> BuildConfig.STAGING_BASE_URL
                PactFrameworkEnvironment.Production -> BuildConfig.PROD_BASE_URL
            },
            licenseKey = PactServerDrivenUI.licenseKey
        )

    /** The "pact_pref" store. */
    fun getDataStore(context: Context): DataStore<Preferences> = context.applicationContext.pactDataStore

    /** The "pact_media_file_pref" store, cleared at the start of each traversal. */
    fun getMediaDataStore(context: Context): DataStore<Preferences> = context.applicationContext.pactMediaDataStore

    /**
     * Keeps the application context and wires networking, preferences and view-model factories.
     */
    fun setUp(context: Context) {
        this.context = context.applicationContext
        SduiInitializer.initialize(this.context)
    }

    fun isInitialized(): Boolean = SduiInitializer.isInitialized()

    /**
     * After process death the companion settings of PactServerDrivenUI are back at their defaults:
     * restores the five stored in PactServerDrivenUI.init, then sets up again.
     */
    fun ensureInitialized(activity: Activity) {
        if (isInitialized()) return
        val preferences = PactPreferences(getDataStore(activity))
        runBlocking {
            PactServerDrivenUI.supportPhoneNumber = preferences.observeString(PactPreferences.appSupportPhoneNumber).first()
            PactServerDrivenUI.environment = PactFrameworkEnvironment.values()
                .getOrElse(preferences.observeInt(PactPreferences.appEnvironment).first()) { PactFrameworkEnvironment.Development }
            PactServerDrivenUI.isPactApp = preferences.observeBoolean(PactPreferences.appIsPactDirect).first()
            PactServerDrivenUI.smartRecover = preferences.observeBoolean(PactPreferences.appSmartRecover).first()
            PactServerDrivenUI.licenseKey = preferences.observeString(PactPreferences.appLicenseKey).first()
        }
        setUp(activity)
    }

    /** Stores the callback that the deep link receiver runs. */
    fun register(callback: Callback) {
        deepLinkCallback = callback
    }

    fun initPlaces(apiKey: String) {
        placesApiKey = apiKey
    }

    fun getApiKey(): String = placesApiKey
}
