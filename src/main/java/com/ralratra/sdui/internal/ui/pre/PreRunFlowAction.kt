package com.ralratra.sdui.internal.ui.pre

import com.ralratra.sdui.internal.http.ComponentIdentifier

internal class PreRunFlowAction(
    private val viewModel: DeepLinkViewModel,
    private val componentIdentifier: ComponentIdentifier,
    private val block: suspend () -> Unit
) : suspend () -> Unit {
    /**
     * The block is not called directly; processActionWith receives it with the component
     * identifier.
     */
    override suspend fun invoke() {
        viewModel.processActionWith(componentIdentifier, block)
    }
}
