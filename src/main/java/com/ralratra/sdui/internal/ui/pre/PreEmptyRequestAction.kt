package com.ralratra.sdui.internal.ui.pre

import com.google.gson.JsonObject

class PreEmptyRequestAction(
    private val viewModel: DeepLinkViewModel,
    private val viewUri: String
) : suspend () -> Unit {
    /**
     * Each call passes a fresh empty JsonObject, so no request body is shared between calls.
     */
    override suspend operator fun invoke() = viewModel.navigateToViewUri(viewUri, JsonObject())
}
