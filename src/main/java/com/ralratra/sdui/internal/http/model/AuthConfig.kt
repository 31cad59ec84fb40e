/*
 * Holds auth settings whose three values are all nullable, with the amplify block kept as untyped
 * Gson JSON.
 */
package com.ralratra.sdui.internal.http.model

import com.google.gson.JsonObject

data class AuthConfig(
    val amplifyConfig: JsonObject?,
    val idTokenHeaderKey: String?,
    val accessTokenHeaderKey: String?
)
