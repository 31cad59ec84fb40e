package com.ralratra.sdui.internal.http

/**
 * Component object from REST API.
 */
internal data class Component(
    val category: String,
    val kind: String,
    val name: String,
    val parameters: Parameters,
    val payload: Payload
)
