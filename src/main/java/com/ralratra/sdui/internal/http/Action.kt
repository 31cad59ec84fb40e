package com.ralratra.sdui.internal.http

import com.google.gson.JsonObject

/**
 * Contains the component identifier and its related payload
 */
data class Action(val componentIdentifier: ComponentIdentifier, val payload: JsonObject?)
