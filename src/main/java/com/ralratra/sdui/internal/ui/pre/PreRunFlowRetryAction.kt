package com.ralratra.sdui.internal.ui.pre

import com.ralratra.sdui.internal.http.ComponentIdentifier

internal class PreRunFlowRetryAction(
    private val viewModel: DeepLinkViewModel,
    private val componentIdentifier: ComponentIdentifier,
    private val block: suspend () -> Unit
) : suspend () -> Unit {
    /**
     * Runs the block only through processActionWith, tied to this component identifier.
     */
    override suspend operator fun invoke() = viewModel.processActionWith(componentIdentifier, block)
}
