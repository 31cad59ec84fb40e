/*
 * Data holder for optional JSON analytics settings covering actions and the view.
 */
package com.ralratra.sdui.internal.comps.anal

import com.google.gson.JsonObject

data class AnalyticsEventsMetadata(
    val actions: JsonObject?,
    val view: JsonObject?
)
