package com.ralratra.sdui.internal.comps.model.component

/**
 * Interface for components whose enabled state can be programmatically managed.
 *
 * Implementing this interface allows a component to be enabled or disabled at runtime.
 *
 */
interface Toggleable {

    /**
     * Sets the enabled state of the component.
     *
     * @param enabled true to enable the component, false to disable it.
     */
    fun setEnabled(enabled: Boolean)

    /**
     * Returns whether the component is currently enabled.
     *
     * @return true if the component is enabled, false otherwise.
     */
    fun isEnabled(): Boolean
}
