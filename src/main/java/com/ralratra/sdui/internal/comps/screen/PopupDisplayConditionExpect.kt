/*
 * Holds a nullable JSON value and a string operator.
 */
package com.ralratra.sdui.internal.comps.screen

import com.google.gson.JsonElement

data class PopupDisplayConditionExpect(
    val value: JsonElement?,
    val operator: String
)
