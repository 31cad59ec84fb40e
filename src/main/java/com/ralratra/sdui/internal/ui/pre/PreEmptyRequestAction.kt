/*
 * Opens the given view uri on the view model with an empty JSON request object.
 */
package com.ralratra.sdui.internal.ui.pre

import com.google.gson.JsonObject

internal class PreEmptyRequestAction(
    private val viewModel: DeepLinkViewModel,
    private val viewUri: String
) : suspend () -> Unit {
    override suspend operator fun invoke() = viewModel.openView(viewUri, JsonObject())
}
