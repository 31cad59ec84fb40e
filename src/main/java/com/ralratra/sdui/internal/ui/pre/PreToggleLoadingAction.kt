/*
 * When loading is true, calls createScreen on the view model before the block; otherwise runs only
 * the block.
 */
package com.ralratra.sdui.internal.ui.pre

internal class PreToggleLoadingAction(
    private val loading: Boolean,
    private val viewModel: DeepLinkViewModel,
    private val block: suspend () -> Unit
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        if (loading) {
            viewModel.createScreen()
        }
        block()
    }
}
