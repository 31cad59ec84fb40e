package com.ralratra.sdui.internal.comps.model.component

/**
 * Interface for components that can be reset to their default state.
 *
 * Components implementing this interface should provide logic to reinitialize or reset
 * their values, appearance, or internal state as defined in the `reset()` method.
 *
 */
interface Resettable {

    /**
     * Resets the component to its default or initial state.
     */
    fun reset()
}
