/*
 * Analytics action with a kind, a target platform and optional metadata.
 */
package com.ralratra.sdui.internal.comps.anal

data class AnalyticsModel(
    val kind: String?,
    val platform: String?,
    val metadata: AnalyticsMetadata?
)
