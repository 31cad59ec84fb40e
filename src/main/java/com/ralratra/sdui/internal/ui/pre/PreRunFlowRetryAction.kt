package com.ralratra.sdui.internal.ui.pre

import com.ralratra.sdui.internal.http.ComponentIdentifier

class PreRunFlowRetryAction(
    private val viewModel: DeepLinkViewModel,
    private val componentIdentifier: ComponentIdentifier,
    private val block: suspend () -> Unit
) : suspend () -> Unit {
    /**
     * Runs the block only through processActionBlock, tied to this component identifier.
     */
    override suspend operator fun invoke() = viewModel.processActionBlock(componentIdentifier, block)
}
