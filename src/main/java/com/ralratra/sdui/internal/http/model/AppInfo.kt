/*
 * Groups an app's ids, customer, version, flows and auth settings; sdkConfigs stays untyped Gson
 * JSON and may be null.
 */
package com.ralratra.sdui.internal.http.model

import com.google.gson.JsonObject

data class AppInfo(
    val authConfig: AuthConfig,
    val customerId: Int,
    val customerName: String,
    val flows: List<Flow>,
    val id: Int,
    val version: String,
    val name: String,
    val sdkConfigs: JsonObject?,
    val startingUri: String
)
