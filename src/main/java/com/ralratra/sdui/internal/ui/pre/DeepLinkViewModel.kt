/*
 * Runs a server-driven step flow: the current ScreenModel lives in screenState, and one-shot UI
 * effects such as loading, errors, popups and navigation live in effects. A component tap goes
 * through processComponentRequest, then the client trigger check, then upload and validation
 * gating in submitClickedAction, then a ProcessActionRequest sent through the repository. The
 * answer goes to postView and processActionWith, which either store the new step JSON in
 * AppViewState.deviceId and re-render, or hand off to PreSubmitUriAction. AppViewState is shared
 * session state; saveViewState writes the same savedStateHandle keys that authenticate reads back
 * before a screen is built. A pending passwordless deep link is finished through run, Amplify's
 * session fetch, AuthManager.confirmSignIn and fetchScreen.
 */
package com.ralratra.sdui.internal.ui.pre

import android.net.Uri
import android.text.TextUtils
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.amplifyframework.core.Amplify
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.AppContextHolder
import com.ralratra.sdui.internal.comps.cigger.action.ScreenAction
import com.ralratra.sdui.internal.comps.model.ComponentModel
import com.ralratra.sdui.internal.comps.model.ErrorComponent
import com.ralratra.sdui.internal.comps.model.component.Toggleable
import com.ralratra.sdui.internal.comps.model.component.UploadHandler
import com.ralratra.sdui.internal.comps.model.component.ValueComponent
import com.ralratra.sdui.internal.comps.screen.AnimationType
import com.ralratra.sdui.internal.comps.screen.ScreenModel
import com.ralratra.sdui.internal.deeplink.passwordless.Callback
import com.ralratra.sdui.internal.deeplink.passwordless.DeepLinkResponse
import com.ralratra.sdui.internal.http.Action
import com.ralratra.sdui.internal.http.ComponentIdentifier
import com.ralratra.sdui.internal.http.DataField
import com.ralratra.sdui.internal.http.ProcessActionRequest
import com.ralratra.sdui.internal.http.StepIdentifier
import com.ralratra.sdui.internal.http.model.AppInfo
import com.ralratra.sdui.internal.mvi.domain.getOrThrow
import com.ralratra.sdui.internal.mvi.domain.repositories.ServiceRepository
import com.ralratra.sdui.internal.mvi.ui.base.viewModel.BaseFlowViewModel
import com.ralratra.sdui.internal.mvi.ui.model.SdkSession as AppViewState
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.internal.util.datastore.PactPreferences
import com.ralratra.sdui.internal.util.sdk.AuthManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.HashMap

internal class DeepLinkViewModel(
    private val savedStateHandle: SavedStateHandle,
    appServiceRepository: ServiceRepository,
    pactDataStorePreferences: PactPreferences,
    pactMediaDataStorePreferences: PactPreferences
) : BaseFlowViewModel(appServiceRepository, pactDataStorePreferences, pactMediaDataStorePreferences),
    UploadHandler.UploadListener,
    Callback {

    // --- State ---
    private val mutableScreenState = MutableStateFlow(SDUIScreenFragmentViewState())
    /**
     * getCurrentScreen reads this value, so every method acts on whichever ScreenModel was emitted
     * last, and a new emission replaces the whole model.
     */
    public val screenState: StateFlow<SDUIScreenFragmentViewState> = mutableScreenState.asStateFlow()

    /**
     * A StateFlow keeps only its latest value. An effect that is replaced before a collector reads
     * it is lost, and setting a value equal to the current one emits nothing.
     */
    private val mutableEffects = MutableStateFlow<UiEffect>(UiEffect.Dismiss)
    public val effects: StateFlow<UiEffect> = mutableEffects.asStateFlow()

    /**
     * Set just before the popup check in processComponentRequest. It is the component that
     * submitClickedAction and the upload callback onDone send again later, which is why
     * submitClickedAction checks isInitialized first.
     */
    internal lateinit var clickedActionButton: ComponentModel<*, *>
    /**
     * Filled by processActionWith when a trigger result is not OK, and cleared for that identifier
     * once it is OK. Lookups depend on ComponentIdentifier equality. A stored retry only runs the
     * post-trigger step again with the response it already has; it does not resend the request.
     */
    private val pendingRetries = HashMap<ComponentIdentifier, suspend () -> Unit>()

    /** Runs the block in viewModelScope; a failure goes to onError with the block as retry. */
    private fun safeLaunch(run: suspend () -> Unit) = safeRun(run = run)

    private fun hideLoading() {
        mutableEffects.value = UiEffect.ShowLoading(false)
    }

    private fun showLoading() {
        mutableEffects.value = UiEffect.ShowLoading(true)
    }

    /**
     * When nothing is saved, a new empty list is returned but not stored, so changes to it are not
     * kept.
     */
    fun getCurrentStepUserInput(): ArrayList<Pair<String, Any?>> {
        return savedStateHandle.get<ArrayList<Pair<String, Any?>>>("currentStepUserInput") ?: ArrayList()
    }

    /**
     * The keys written here are the ones authenticate reads. "currentStep" holds
     * AppViewState.deviceId, which is the current step's JSON that createScreen parses.
     */
    fun saveViewState() {
        if (AppViewState.isReady) {
            savedStateHandle["viewUri"] = AppViewState.viewUri
            savedStateHandle["requestQueryMap"] = AppViewState.headers
            savedStateHandle["traversalId"] = AppViewState.flowTraversalId
            savedStateHandle["currentStep"] = AppViewState.deviceId
            savedStateHandle["currentStepUserInput"] = getCurrentScreen().collectNamedValues()
        }
    }

    /**
     * Drops the deep-link callback held by AppContextHolder when this model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        AppContextHolder.deepLinkCallback = null
    }

    public fun resetScreen() {
        getCurrentScreen().resetToSkeleton()
    }

    /**
     * Both launchSafely and processAction(ComponentModel) use this as the retry after a failure.
     */
    public fun refreshScreen() {
        getCurrentScreen().refresh()
        // The current step is (re)built from AppViewState; this is how the first screen appears.
        setNeedPageAnimation()
    }

    fun getCurrentScreen(): ScreenModel {
        return screenState.value.pactScreen
    }

    /**
     * deviceId holds step JSON, for example the text postView stored from a server answer, so a
     * blank or non-JSON value depends entirely on AppUtils.parseJsonObject.
     */
    internal fun createScreen(): ScreenModel {
        return ScreenModel(
            AppUtils.parseJsonObject(AppViewState.deviceId),
            AppViewState.viewUri,
            AppViewState.flowTraversalId
        )
    }

    /**
     * Loading is shown before validation. When isValidForAction starts an upload and returns
     * false, loading stays up, and the upload's onDone calls this method again.
     */
    fun submitClickedAction() {
        if (!::clickedActionButton.isInitialized) return

        showLoading()

        if (!isValidForAction(clickedActionButton)) return

        submitComponentRequest(clickedActionButton)
    }

    /**
     * The identifier is built from text and endpoint here, not from buildRequest as everywhere
     * else.
     */
    internal fun queueComponentRequest(pactComponent: ComponentModel<*, *>) {
        // Sends the click analytics of the tapped action.
        getCurrentScreen().triggerAction(
            ComponentIdentifier(
                pactComponent.text,
                pactComponent.endpoint
            )
        )
    }

    /**
     * An EXIT result of a client trigger leaves the SDK's screen.
     */
    private fun showErrorScreen() {
        // Despite the name, this emits the Back effect; it is used for EXIT trigger results.
        mutableEffects.value = UiEffect.Back
    }

    fun clearUserInput() {
        savedStateHandle["currentStepUserInput"] = ArrayList<Pair<String, Any?>>()
    }

    /**
     * A stored retry wins over everything else: it runs on IO through launchSafely and skips
     * submission. If the screen does not handle the identifier, only the load state is set to
     * SKELETON and submission goes ahead. If it does, a "LoadingAnimation" trigger is dispatched
     * and the client trigger must approve the action.
     */
    fun processComponentRequest(pactComponent: ComponentModel<*, *>) {
        safeLaunch {
            queueComponentRequest(pactComponent)

            // A request that failed before is retried as it was queued
            if (pendingRetries.containsKey(pactComponent.buildRequest())) {
                val retry = pendingRetries[pactComponent.buildRequest()] ?: return@safeLaunch
                launchSafely(retry)
                return@safeLaunch
            }

            if (!getCurrentScreen().isHandled(pactComponent.buildRequest())) {
                getCurrentScreen().loadState = AnimationType.SKELETON
            } else {
                getCurrentScreen().dispatchTrigger(
                    pactComponent.buildRequest(),
                    "LoadingAnimation",
                    viewModelScope
                )

                showLoading()

                // processAction returns false for EXIT, CONTINUE, any other result, or an
                // exception, and each of those paths has already shown its own effect.
                if (!processAction(pactComponent)) {
                    hideLoading()
                    return@safeLaunch
                }
            }

            clickedActionButton = pactComponent
            // When the screen has a popup for this component, the popup is shown and submission
            // waits. Because clickedActionButton is already set, a later submitClickedAction sends
            // this same component.
            if (isInScreen(pactComponent)) return@safeLaunch

            submitClickedAction()
        }
    }

    /**
     * error may be null, as processActionWith passes. The retry lambda is stored inside the effect
     * and runs through safeLaunch only when the UI invokes it.
     */
    fun showError(error: Throwable?, loadingWhenRetry: Boolean = true, retry: suspend () -> Unit) {
        error?.printStackTrace()
        hideLoading()
        mutableEffects.value = UiEffect.ShowError(error) {
            safeLaunch {
                if (loadingWhenRetry) showLoading()
                retry()
            }
        }
    }

    /**
     * This is also called from IO coroutines such as processActionWith, so the toast is posted on
     * Main.
     */
    private fun showToast(message: String) {
        if (message.isEmpty()) return
        viewModelScope.launch(Dispatchers.Main) {
            AppUtils.showToast(message)
        }
    }


    companion object {
        /**
         * The text ValueComponent.validate returns when a field is valid; any other text cancels
         * submitComponentRequest.
         */
        private val defaultStatus = "OK"
    }

    /**
     * With no requirements, only the Toggleable check applies. A disabled Toggleable hides loading
     * itself, so callers can simply stop.
     */
    fun isValidForAction(pactComponent: ComponentModel<*, *>): Boolean {
        if (pactComponent is Toggleable && !pactComponent.isEnabled()) {
            hideLoading()
            return false
        }
        val componentActionRequirement =
            getCurrentScreen().getRequirementsFor(pactComponent.text, pactComponent.endpoint)

        // Each call starts at most one upload: the first required UploadHandler that is not
        // uploading is started, with this model as its listener, and false is returned. Its onDone
        // runs the whole check again.
        componentActionRequirement?.forEach { dataField ->
            getCurrentScreen().findComponent(
                dataField.componentGroupName,
                dataField.componentName
            )
                .let { component ->
                    if (component is UploadHandler) {
                        component.uploadListener = this
                        if (!component.isUploading()) {
                            component.startUpload()
                            return false
                        }
                    }
                }
        }

        // Reached only when every required UploadHandler reports isUploading. Each one is then
        // given cancelUpload before true is returned.
        componentActionRequirement?.forEach { dataField ->
            getCurrentScreen().findComponent(
                dataField.componentGroupName,
                dataField.componentName
            )
                .let { component ->
                    if (component is UploadHandler) {
                        component.cancelUpload()
                    }
                }
        }

        return true
    }

    /**
     * A disabled Toggleable returns here without hiding loading, unlike isValidForAction.
     */
    fun submitComponentRequest(pactComponent: ComponentModel<*, *>) {
        if (pactComponent is Toggleable && !pactComponent.isEnabled()) return

        val fieldRequestList = ArrayList<DataField>()
        getCurrentScreen().getRequirementsFor(pactComponent.text, pactComponent.endpoint)
            ?.forEach {
                // Required fields that are not ValueComponents are skipped entirely, with no
                // validation and no value.
                if (it.excludeFromRequestBody == true) return@forEach
                (getCurrentScreen().findComponent(
                    it.componentGroupName, it.componentName
                )
                        as? ValueComponent<*>).let { component ->
                    if (component != null) {
                        component.validate()
                            .let { errorText ->
                                if (errorText != defaultStatus) {
                                    showToast(errorText)
                                    // This is a non-local return, because forEach and let are
                                    // inline. The first value field whose error text is not "OK"
                                    // cancels the whole request, not just that field, and takes its
                                    // loading down. An empty error text also cancels the request
                                    // but shows no toast.
                                    hideLoading()
                                    return
                                }
                            }

                        // findValue takes the requirement itself; a null result leaves that field
                        // out of the request without any error.
                        getCurrentScreen().findValue(it)?.let { dataField ->
                            fieldRequestList.add(dataField)
                        }
                    }
                }
            }

        val componentIdentifier = pactComponent.buildRequest()
        val action =
            Action(
                componentIdentifier,
                pactComponent.styleJson
            )

        // Pages send a null step identifier, while other screens send their section name and
        // screen name.
        val stepIdentifier =
            if (getCurrentScreen().isPage) null
            else StepIdentifier(getCurrentScreen().sectionName, getCurrentScreen().name)

        val request = ProcessActionRequest(stepIdentifier, action, fieldRequestList)

        // The private overload, which launches its own coroutine, so this method returns before
        // the request is sent.
        processAction(
            componentIdentifier,
            AppViewState.viewUri,
            request
        )
    }


    /**
     * The screen that is refreshed here is immediately replaced, because setNeedPageAnimation
     * builds a new ScreenModel from AppViewState. Any deviceId change made before the call is what
     * gets shown.
     */
    override suspend fun renderViewState(
        appViewState: AppViewState,
        needPageAnimation: Boolean
    ) {
        getCurrentScreen().refresh()
        setNeedPageAnimation(needPageAnimation)
    }

    fun showPopup(pcPopup: ErrorComponent) {
        mutableEffects.value = UiEffect.ShowPopup(pcPopup)
    }

    // Restores the session when needed, then shows the current step
    public fun setNeedPageAnimation(needPageAnimation: Boolean = true) {
        // authenticate must finish before createScreen, because createScreen reads the
        // AppViewState fields that authenticate restores.
        safeLaunch {
            if (!AppViewState.isReady) authenticate()
            hideLoading()
            mutableScreenState.value = SDUIScreenFragmentViewState(needPageAnimation, createScreen())
        }
    }

    /**
     * Each first() suspends until the preference flow emits. App info and the component library
     * are loaded before the session fields are restored. Each restored field falls back to its
     * current AppViewState value when savedStateHandle has no entry.
     */
    private suspend fun authenticate() {
        val appInfoJson = pactDataStorePreferences.observeString(PactPreferences.appInfo).first()
        val appInfo: AppInfo = AppUtils.gson.fromJson(appInfoJson, AppInfo::class.java)
        initApp(appInfo)

        val appConfigJson = pactDataStorePreferences.observeString(PactPreferences.appComponentLibrary).first()
        loadComponentLibrary(AppUtils.parseJsonObject(appConfigJson))

        AppViewState.viewUri = savedStateHandle.get<String>("viewUri") ?: AppViewState.viewUri
        AppViewState.flowTraversalId =
            savedStateHandle.get<String>("traversalId") ?: AppViewState.flowTraversalId
        AppViewState.deviceId =
            savedStateHandle.get<String>("currentStep") ?: AppViewState.deviceId
        AppViewState.headers =
            savedStateHandle.get<HashMap<String, String>>("requestQueryMap") ?: AppViewState.headers
    }

    /**
     * This runs on IO and catches any Exception from block. The retry it offers is refreshScreen,
     * not block.
     */
    fun launchSafely(block: suspend () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                showLoading()
                block()
            } catch (e: Exception) {
                showError(e) { refreshScreen() }
            }
        }
    }

    private fun processAction(componentIdentifier: ComponentIdentifier, currentViewUri: String, request: ProcessActionRequest) {
        safeLaunch {
            // Without a flow traversal the request is sent with the last query map
            if (AppViewState.flowTraversalId.isEmpty()) {
                loadComponentLibrary(componentIdentifier, currentViewUri, request)
            } else {
                // Otherwise the repository's processAction is called with the traversal id. Both
                // paths end in postView.
                processActionWithQuery(componentIdentifier, currentViewUri, request)
            }
        }
    }

    /**
     * When the screen does not handle the identifier, there is nothing to check and true is
     * returned. Otherwise the trigger value is computed on IO and awaited. For example, an OK
     * result gives true, and a CONTINUE result shows that value as a toast and gives false.
     */
    suspend fun processAction(pactComponent: ComponentModel<*, *>): Boolean {
        return try {
            if (!getCurrentScreen().isHandled(pactComponent.buildRequest())) return true

            viewModelScope.async(Dispatchers.IO) {
                val result = getCurrentScreen().getTriggerValue(pactComponent.buildRequest(), viewModelScope)

                when {
                    ScreenAction.isExit(result) -> { showErrorScreen(); false }
                    ScreenAction.isOk(result) -> true
                    ScreenAction.isContinue(result) -> { showToast(result); false }
                    else -> false
                }
            }.await()
        } catch (e: Exception) {
            showError(e) { refreshScreen() }
            false
        }
    }

    /**
     * Returns true only when a popup was found and shown.
     */
    private fun isInScreen(pactComponent: ComponentModel<*, *>): Boolean {
        val popup = getCurrentScreen().findPopupFor(pactComponent) ?: return false
        showPopup(popup)
        return true
    }

    /**
     * The upload listener callback. On failure it shows a toast with the given message or a
     * default one, plus an error whose retry is submitClickedAction. On success it submits again,
     * which runs isValidForAction once more.
     */
    override fun onDone(completed: Boolean, message: String?, throwable: Throwable?) {
        if (!completed) {
            showToast(message ?: AppUtils.getString(R.string.toast_general_somethingWentWrong))
            hideLoading()
            showError(throwable) { submitClickedAction() }
            return
        }
        safeLaunch { submitClickedAction() }
    }

    private suspend fun processActionWithQuery(
        componentIdentifier: ComponentIdentifier,
        currentViewUri: String,
        processActionRequest: ProcessActionRequest
    ) {
        // getOrThrow turns a failed result into an exception, which escapes to the enclosing
        // safeLaunch.
        val result = appServiceRepository.processAction(currentViewUri, AppViewState.flowTraversalId, processActionRequest)
            .getOrThrow()
        toJsonObject(result)
            .let { processActionResult ->
                postView(componentIdentifier, currentViewUri, processActionResult)
            }
    }

    /**
     * A JsonObject is returned as it is. A primitive's string is parsed, so "{\"a\":1}" gives
     * {"a":1}. Arrays, JSON null and parse failures give an empty object, which postView then
     * treats as the next step because it has no "uri".
     */
    fun toJsonObject(processActionResult: JsonElement): JsonObject {
        try {
            return when (processActionResult) {
                is JsonObject -> processActionResult
                is JsonPrimitive -> AppUtils.parseJsonObject(processActionResult.asString)
                else -> JsonObject()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            return JsonObject()
        }
    }

    /**
     * The trigger runs on IO and is joined, so hasError and handled are set before they are read.
     * EXIT shows Back. Any other non-OK value shows a toast, stores a retry in pendingRetries and
     * shows an error with that same retry. Only OK clears the stored retry and runs
     * doAfterPostTriggers.
     */
    internal suspend fun processActionWith(
        componentIdentifier: ComponentIdentifier,
        doAfterPostTriggers: suspend () -> Unit
    ) {
        var hasError = false
        var handled = false
        viewModelScope.launch(Dispatchers.IO) {
            val value = getCurrentScreen().resolveTriggerValue(componentIdentifier, viewModelScope)
            if (ScreenAction.isExit(value)) {
                hasError = true
                return@launch
            }

            handled = ScreenAction.isOk(value)
            if (handled) pendingRetries.remove(componentIdentifier)
            else showToast(value)
        }.join()

        if (hasError) {
            showErrorScreen()
            return
        }

        if (!handled) {
            pendingRetries[componentIdentifier] = { processActionWith(componentIdentifier, doAfterPostTriggers) }
            showError(null) { processActionWith(componentIdentifier, doAfterPostTriggers) }
            return
        }

        doAfterPostTriggers()
    }

    internal suspend fun postView(
        componentIdentifier: ComponentIdentifier,
        currentViewUri: String,
        processActionResult: JsonObject
    ) {
        // An answer naming a "uri" leads to that view (or link) instead of being the next step.
        if (processActionResult.has("uri")) {
            processActionWith(componentIdentifier, PreSubmitUriAction(processActionResult, this, currentViewUri, componentIdentifier))
            return
        }
        // The whole response JSON becomes the step that createScreen parses, and it is rendered
        // with the page animation.
        processActionWith(componentIdentifier) {
            AppViewState.deviceId = processActionResult.toString()
            AppViewState.viewUri = currentViewUri
            renderViewState(AppViewState, true)
        }
    }

    /**
     * This and the other Callback overrides hide loading, emit their effect and re-render the
     * current step without animation.
     */
    override fun openUri(uri: Uri) {
        safeLaunch {
            hideLoading()
            mutableEffects.value = UiEffect.SendEmail(uri)
            renderViewState(AppViewState, false)
        }
    }

    override fun dialPhone(phoneNumber: String) {
        safeLaunch {
            hideLoading()
            mutableEffects.value = UiEffect.CallPhone(phoneNumber)
            renderViewState(AppViewState, false)
        }
    }

    /**
     * safeLaunch failures arrive here and are shown with their retry.
     */
    override fun onError(
        error: Throwable,
        loadingWhenRetry: Boolean,
        retry: suspend () -> Unit
    ) {
        showError(error, loadingWhenRetry, retry)
    }

    /**
     * The flag is cleared before launching, so a second run call does not handle the same link
     * twice.
     */
    override fun run() {
        if (AppContextHolder.hasPendingDeepLink) {
            AppContextHolder.hasPendingDeepLink = false
            safeLaunch {
                fetchDeepLinkFields()
                    .let { response ->
                        handleDeepLinkResponse(response)
                    }
            }
        }
    }

    /**
     * The stored email, code and redirect URI are passed to DeepLinkResponse in that order.
     */
    private suspend fun fetchDeepLinkFields(): DeepLinkResponse {
        val session = pactDataStorePreferences.observeString(PactPreferences.passwordlessAuthEmail).first()
        val code = pactDataStorePreferences.observeString(PactPreferences.passwordlessAuthCode).first()
        val redirect = pactDataStorePreferences.observeString(PactPreferences.passwordlessAuthRedirectViewUri).first()
        return DeepLinkResponse(session, code, redirect)
    }

    /**
     * A null response or an empty code only shows a toast. The redirect may be empty and is passed
     * on as it is.
     */
    public fun handleDeepLinkResponse(deepLinkResponse: DeepLinkResponse?) {
        val code = deepLinkResponse?.code ?: ""
        val redirectViewUri = deepLinkResponse?.redirectViewUri ?: ""
        if (code.isEmpty()) {
            AppUtils.showToastResId(R.string.toast_deeplink_code_errorMessage)
            return
        }
        authenticateWithCode(code, redirectViewUri)
    }

    /**
     * Both the success and the error callbacks of fetchAuthSession continue to completeAuth; the
     * session value is not used.
     */
    public fun authenticateWithCode(
        code: String,
        redirectViewUri: String
    ) {

        getCurrentScreen().loadState = AnimationType.IN_SCREEN
        showLoading()
        Amplify.Auth.fetchAuthSession(
            { _ ->
                safeLaunch {
                    completeAuth(code, redirectViewUri)
                }
            },
            { error ->
                error.printStackTrace()
                safeLaunch {
                    completeAuth(code, redirectViewUri)
                }
            }
        )
    }

    /**
     * On success the redirect is followed. On failure the message, or a default when it is empty,
     * is shown as a toast and loading is hidden.
     */
    private fun completeAuth(code: String, redirectViewUri: String) {
        AuthManager.confirmSignIn(code) { success, message ->
            if (success) {
                safeLaunch { processActionAndNavigate(redirectViewUri) }
            } else {
                val defaultMessage = AppUtils.getString(R.string.toast_general_somethingWentWrong)
                showToast(if (!TextUtils.isEmpty(message)) message!! else defaultMessage)
                hideLoading()
            }
        }
    }

    /**
     * Sends the request with AppViewState.headers instead of a traversal id, and treats the answer
     * the same way processActionWithQuery does.
     */
    private suspend fun loadComponentLibrary(
        componentIdentifier: ComponentIdentifier,
        currentViewUri: String,
        processActionRequest: ProcessActionRequest
    ) {
        val result = appServiceRepository.processActionWithQuery(
            currentViewUri,
            AppViewState.headers,
            processActionRequest
        ).getOrThrow()

        toJsonObject(result)
            .let { processActionResult ->
                postView(componentIdentifier, currentViewUri, processActionResult)
            }
    }

    override fun openWebView(webViewUrl: String) {
        safeLaunch {
            hideLoading()
            mutableEffects.value = UiEffect.ShowWebView(webViewUrl)
            renderViewState(AppViewState, false)
        }
    }

    /**
     * The fetch runs with the current traversal id, and then the step is rendered with the page
     * animation.
     */
    private suspend fun processActionAndNavigate(viewUriTemp: String) {
        fetchScreen(viewUriTemp, AppViewState.flowTraversalId)
        renderViewState(AppViewState, true)
    }
}
