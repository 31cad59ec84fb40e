/*
 * Queues a component request for the view model's clicked action button.
 */
package com.ralratra.sdui.internal.ui.pre

internal class PreActionButtonClickAction(private val viewModel: DeepLinkViewModel) : suspend () -> Unit {
    override suspend operator fun invoke() = viewModel.queueComponentRequest(viewModel.clickedActionButton)
}
