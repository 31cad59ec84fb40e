/*
 * Pairs a raw Gson JSON value with an expected-value descriptor.
 */
package com.ralratra.sdui.internal.comps.screen

import com.google.gson.JsonElement

data class PopupDisplayCondition(
    val value: JsonElement,
    val expected: PopupDisplayConditionExpect
)
