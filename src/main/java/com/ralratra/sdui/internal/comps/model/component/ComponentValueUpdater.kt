package com.ralratra.sdui.internal.comps.model.component

/**
 * Callers that leave out updateView pass false.
 */
interface ComponentValueUpdater {
    /**
     * Updates the value of the component with the provided value.
     *
     * @param newValue The new value to apply.
     * @param updateView Whether the view should be updated as well.
     */
    fun updateComponentValue(newValue: Any?, updateView: Boolean = false)
}
