/*
 * Constant string keys for the view uri, traversal id, current step, step input and query map.
 */
package com.ralratra.sdui.internal.ui.pre

object PreStateKeys {
    const val viewUriKey = "viewUri"
    const val traversalIdKey = "traversalId"
    const val currentStepKey = "currentStep"
    const val currentStepUserInputKey = "currentStepUserInput"
    const val requestQueryMapKey = "requestQueryMap"
}
