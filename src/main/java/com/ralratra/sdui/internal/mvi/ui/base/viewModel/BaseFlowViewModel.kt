/*
 * Opens server-driven views and prepares the app that shows them, keeping shared state in the
 * SdkSession object and in two preference stores. openView adds the request's query to the URI,
 * then either hands the URI to a subclass (web view, dialer, URI opener) or fetches the view and
 * branches on its kind. A page is rendered at once. A flow goes through trackView, which registers
 * the flow's component library, posts a traversal to get a flowTraversalId, fetches that
 * traversal's screen and then renders. initApp saves app info, configures auth and sets up
 * MixPanel and Google Places from the optional sdkConfigs object.
 */
package com.ralratra.sdui.internal.mvi.ui.base.viewModel

import android.net.Uri
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.anal.strategy.StrategyRegistry
import com.ralratra.sdui.internal.comps.library.ComponentLibraryRegistry
import com.ralratra.sdui.internal.ext.jsonToStringMap
import com.ralratra.sdui.internal.http.model.AppInfo
import com.ralratra.sdui.internal.http.model.FlowInfo
import com.ralratra.sdui.internal.mvi.domain.Result
import com.ralratra.sdui.internal.mvi.domain.getOrThrow
import com.ralratra.sdui.internal.mvi.domain.repositories.ServiceRepository
import com.ralratra.sdui.internal.mvi.ui.model.SdkSession
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.internal.util.datastore.PactPreferences
import com.ralratra.sdui.internal.util.sdk.AuthManager
import com.ralratra.sdui.internal.util.sdk.GooglePlaces
import com.ralratra.sdui.internal.util.sdk.MixPanel
import com.ralratra.sdui.sdk.PactServerDrivenUI

internal abstract class BaseFlowViewModel(
    val appServiceRepository: ServiceRepository,
    val pactDataStorePreferences: PactPreferences,
    private val pactMediaDataStorePreferences: PactPreferences
) : BaseViewModel() {

    /**
     * Holds the FlowInfo parsed in openView's Flow branch so trackView can send it to the MixPanel
     * strategy; it stays null until a flow is opened and each later flow replaces it.
     */
    private var mixPanelConfig: FlowInfo? = null

    abstract suspend fun renderViewState(appViewState: SdkSession, needPageAnimation: Boolean)

    /**
     * The steps run in order: startFlowTraversal sets SdkSession.flowTraversalId, which
     * fetchScreen then reads, and rendering comes last. A failure thrown by getOrThrow stops all
     * later steps.
     */
    private suspend fun trackView(
        flowViewUri: String,
        request: JsonObject
    ) {
        mixPanelConfig?.let {
            StrategyRegistry.createStrategy(
                "MixPanel"
            )?.sendFlowInfo(it)
        }
        storeFlowView(flowViewUri)
        startFlowTraversal(flowViewUri, request)
        fetchScreen(flowViewUri, SdkSession.flowTraversalId)
        renderViewState(SdkSession, true)
    }

    private suspend fun saveAppInfo(appInfo: AppInfo) {
        pactDataStorePreferences.setString(
            PactPreferences.keys.appId,
            appInfo.id.toString()
        )
        pactDataStorePreferences.setString(
            PactPreferences.keys.appVersion,
            appInfo.version
        )
    }

    private fun applyAuthConfig(appInfo: AppInfo) {
        val authManager = AuthManager(appInfo.authConfig)
        authManager.configure()
    }

    /**
     * Stores the app id and version, configures auth from the app's auth config, then sets up SDKs
     * from sdkConfigs.
     */
    suspend fun initApp(appInfo: AppInfo) {
        saveAppInfo(appInfo)
        applyAuthConfig(appInfo)
        initSdkConfigs(appInfo.sdkConfigs, appInfo.name)
    }

    private suspend fun initSdkConfigs(initConfigData: JsonObject?, appName: String) {
        // With no sdkConfigs object, neither MixPanel nor Google Places is set up.
        initConfigData ?: return
        initMixPanel(appName, this, initConfigData)
        initGooglePlaces(initConfigData)
    }

    private suspend fun initMixPanel(
        appName: String,
        viewModel: BaseFlowViewModel,
        initConfigData: JsonObject
    ) {
        // If the "mixPanel" key is missing, the value is null and the method returns before
        // storing anything.
        val mixPanelConfig: MixPanel? = if (initConfigData.has("mixPanel")) {
            AppUtils.gson.fromJson(
                initConfigData.get("mixPanel"),
                MixPanel::class.java
            )
        } else {
            null
        }
        mixPanelConfig ?: return
        // Each of the four settings is written only when it is non-null, so a missing field leaves
        // any earlier stored value in place.
        mixPanelConfig.projectId?.let { string ->
            viewModel.pactDataStorePreferences.setString(
                PactPreferences.keys.mixPanelProjectId,
                string
            )
        }
        mixPanelConfig.projectToken?.let { string ->
            viewModel.pactDataStorePreferences.setString(
                PactPreferences.keys.mixPanelProjectToken,
                string
            )
        }
        mixPanelConfig.groupKey?.let { string ->
            viewModel.pactDataStorePreferences.setString(
                PactPreferences.keys.mixPanelGroupKey,
                string
            )
        }
        mixPanelConfig.groupValue?.let { string ->
            viewModel.pactDataStorePreferences.setString(
                PactPreferences.keys.mixPanelGroupValue,
                string
            )
        }

        mixPanelConfig.init()

        val groupKey = mixPanelConfig.groupKey
        val groupValue = mixPanelConfig.groupValue
        // A group is set only when both parts are non-empty; for example, groupKey "team" with
        // groupValue "" skips this call.
        if (!groupKey.isNullOrEmpty() && !groupValue.isNullOrEmpty()) {
            StrategyRegistry.createStrategy(
                "MixPanel"
            )?.setGroup(
                groupKey,
                groupValue
            )
        }

        // The app name is set whenever a MixPanel config was parsed, whether or not a group was
        // set.
        StrategyRegistry.createStrategy(
            "MixPanel"
        )?.setAppName(appName)
    }

    private fun initGooglePlaces(initConfigData: JsonObject) {
        val isNeededInitGooglePlaces: GooglePlaces? = if (initConfigData.has("googlePlaces")) {
            AppUtils.gson.fromJson(
                initConfigData.get("googlePlaces"),
                GooglePlaces::class.java
            )
        } else {
            null
        }
        // Google Places is set up only when sdkConfigs has a "googlePlaces" entry.
        isNeededInitGooglePlaces?.init()
    }

    private suspend fun storeFlowView(flowViewUri: String) {
        // getOrThrow throws on a failed fetch, and the cast expects a JSON object. The library is
        // registered under the flow's URI.
        val flow = appServiceRepository.fetchView(flowViewUri).getOrThrow()
        val jsonFlow: JsonObject = flow as JsonObject
        ComponentLibraryRegistry.ComponentLoader.registerLibrary(
            jsonFlow,
            flowViewUri
        )
    }

    private suspend fun startFlowTraversal(flowViewUri: String, request: JsonObject) {
        // Uses the request's "body" object, or an empty object when there is none.
        val body = if (request.has("body")) request["body"].asJsonObject else JsonObject()
        // A pending initContext takes precedence over the request body. It is cleared at the end,
        // so it is posted for one traversal only.
        val postBody = PactServerDrivenUI.initContext ?: body
        val flowTraversal = appServiceRepository.postView(flowViewUri, postBody).getOrThrow()
        val jsonFlow: JsonObject = flowTraversal as JsonObject
        // A missing id is stored as an empty string, both in the session and in preferences.
        SdkSession.flowTraversalId = jsonFlow["flowTraversalId"]?.asString ?: ""
        pactDataStorePreferences.setString(
            PactPreferences.keys.flowTraversalId,
            SdkSession.flowTraversalId
        )
        // Stored media preferences are cleared each time a new traversal starts.
        pactMediaDataStorePreferences.clearAll()
        PactServerDrivenUI.initContext = null
    }

    suspend fun fetchScreen(flowViewUri: String, flowTraversalId: String) {
        val flowTraversal =
            appServiceRepository.fetchTraversal(flowViewUri, flowTraversalId).getOrThrow()
        val jsonFlow: JsonObject = flowTraversal as JsonObject
        // The whole traversal JSON is stored as a string in SdkSession.deviceId, which
        // renderViewState receives through SdkSession.
        SdkSession.deviceId = jsonFlow.toString()
    }

    fun loadComponentLibrary(componentLibraryJson: JsonObject) {
        ComponentLibraryRegistry.ComponentLoader.registerLibrary(
            componentLibraryJson
        )
    }

    /**
     * Adds each entry as key=value, starting with "?" and then "&". For example, "home" with {a=1,
     * b=2} gives "home?a=1&b=2", and "x?y=1" with {a=1} gives "x?y=1&a=1".
     */
    private fun appendQuery(viewUri: String, queryMap: Map<String, String>): String {
        var result = viewUri
        queryMap.forEach { (key, value) ->
            val start = if (!result.contains("?")) {
                "?"
            } else {
                "&"
            }
            result = "$result$start$key=$value"
        }
        return result
    }


    suspend fun openView(newViewUri: String, request: JsonObject) {
        var viewUri = newViewUri
        // The request's "query" object replaces SdkSession.headers; if it is missing, the headers
        // become an empty map.
        SdkSession.headers =
            (request["query"]?.asJsonObject ?: JsonObject()).jsonToStringMap()
        viewUri = appendQuery(newViewUri, SdkSession.headers)
        // External schemes are handed off instead of being loaded as a view
        if (newViewUri.startsWith("http://")) {
            // Web URLs are handed off with the query appended.
            openWebView(viewUri)
            return
        }
        if (newViewUri.startsWith("https://")) {
            openWebView(viewUri)
            return
        }
        if (newViewUri.startsWith("tel://")) {
            viewUri = newViewUri.substring(6)
            dialPhone(viewUri)
            return
        }
        if (newViewUri.startsWith("mailto://")) {
            viewUri = viewUri.replace("mailto://", "mailto:")
            val sendMailIntent = Uri.parse(viewUri)
            openUri(sendMailIntent)
            return
        }
        val currentUri = SdkSession.viewUri
        // Clears the previous traversal id; only the Flow branch sets a new one.
        SdkSession.flowTraversalId = ""
        // Here the headers go to the repository as a separate map, not through the appended URI.
        val response = appServiceRepository.fetchViewWithQuery(newViewUri, SdkSession.headers)
        when (response) {
            is Result.Failure -> {
                val error = response.error
                throw error
            }

            is Result.Success -> {
                val view = response.value
                val jsonView: JsonObject = view as JsonObject
                // A missing "kind" becomes an empty string and falls through to the toast.
                val viewKind = jsonView["kind"]?.asString ?: ""
                when (viewKind) {
                    "Page" -> {
                        pactDataStorePreferences.setString(
                            PactPreferences.keys.viewKind,
                            "Page"
                        )
                        SdkSession.deviceId = jsonView.toString()
                        // If SdkSession.viewUri did not change while the fetch was suspended, the
                        // new URI is used; otherwise the value set in the meantime is kept.
                        val viewUriTemp =
                            if (currentUri == SdkSession.viewUri) newViewUri else SdkSession.viewUri
                        viewUri = viewUriTemp
                        // Animates only when the stored URI differs from the requested one;
                        // opening "b" while on "a" animates, and reopening "a" does not.
                        val needPageAnimation = SdkSession.viewUri != newViewUri
                        SdkSession.viewUri = viewUri
                        renderViewState(SdkSession, needPageAnimation)
                    }

                    "Flow" -> {
                        pactDataStorePreferences.setString(
                            PactPreferences.keys.viewKind,
                            "Flow"
                        )
                        val flowInfo = AppUtils.gson.fromJson(
                            jsonView,
                            FlowInfo::class.java
                        )
                        // Set before trackView so that trackView sends this flow's info.
                        mixPanelConfig = flowInfo
                        flowInfo?.let {
                            pactDataStorePreferences.setString(
                                PactPreferences.keys.flowId,
                                flowInfo.id
                            )
                            pactDataStorePreferences.setString(
                                PactPreferences.keys.flowVersion,
                                flowInfo.version
                            )
                        }
                        viewUri = if (currentUri == SdkSession.viewUri) newViewUri else SdkSession.viewUri
                        trackView(viewUri, request)
                        // The URI is recorded only after trackView returns, so a step that throws
                        // leaves the previous URI in place.
                        SdkSession.viewUri = viewUri
                    }

                    else -> AppUtils.helpers.showToast("Unsupported view kind: $viewKind")
                }
            }
        }
    }

    /**
     * Subclasses handle the external hand-offs chosen in openView.
     */
    abstract fun dialPhone(phoneNumber: String)
    abstract fun openWebView(webViewUrl: String)
    abstract fun openUri(uri: Uri)
}
