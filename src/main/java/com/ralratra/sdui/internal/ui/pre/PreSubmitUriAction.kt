/*
 * Reads a target "uri" and a "request" object from the given JSON and asks the view model to open
 * that view. A missing or empty uri falls back to opening the current viewUri with an empty
 * request. Any exception thrown while reading or opening goes to onError with a retry that posts
 * the original JSON for this component.
 */
package com.ralratra.sdui.internal.ui.pre

import com.google.gson.JsonObject
import com.ralratra.sdui.internal.http.ComponentIdentifier
import com.ralratra.sdui.internal.mvi.ui.model.SdkSession

internal class PreSubmitUriAction(
    private val json: JsonObject,
    private val viewModel: DeepLinkViewModel,
    private val viewUri: String,
    private val componentIdentifier: ComponentIdentifier
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        try {
            val uri = json["uri"]?.asString ?: ""
            val request: JsonObject = json["request"]?.asJsonObject ?: JsonObject()
            if (uri.isNotEmpty()) {
                viewModel.openView(uri, request)
            } else {
                // No target uri given: reload the current screen instead
                PreEmptyRequestAction(viewModel, viewUri).invoke()
            }
        } catch (error: Exception) {
            // Records this screen's uri in the shared SdkSession before the error is reported.
            SdkSession.viewUri = viewUri
            viewModel.onError(
                error,
                loadingWhenRetry = false,
                retry = { viewModel.postView(componentIdentifier, viewUri, json) }
            )
        }
    }
}
