/*
 * Bundles an action and its data fields with a step identifier that may be null.
 */
package com.ralratra.sdui.internal.http

data class ProcessActionRequest(
    val stepIdentifier: StepIdentifier?,
    val action: Action,
    val dataFields: List<DataField>
)
