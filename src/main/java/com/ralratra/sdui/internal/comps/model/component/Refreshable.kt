package com.ralratra.sdui.internal.comps.model.component

/**
 * Interface for components that support refreshing their internal state or UI representation.
 *
 */
interface Refreshable {

    /**
     * Refreshes the component's UI or internal state.
     */
    fun refresh()
}

/** Components that move the focus on to themselves are the refreshable ones. */
typealias PCIAutoFocusable = Refreshable
