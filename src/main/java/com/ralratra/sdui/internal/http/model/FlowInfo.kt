/*
 * Immutable data holder describing a flow, its customer and version.
 */
package com.ralratra.sdui.internal.http.model

data class FlowInfo(
    val id: String,
    val name: String,
    val customerId: String,
    val customerName: String,
    val version: String
)
