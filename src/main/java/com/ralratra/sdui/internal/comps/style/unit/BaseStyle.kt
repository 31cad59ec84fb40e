/*
 * Style units fill themselves from JSON and combine through the plus operator.
 */
package com.ralratra.sdui.internal.comps.style.unit

import com.google.gson.JsonObject

abstract class BaseStyle<T> {
    abstract fun init(jsonObject: JsonObject)

    abstract operator fun plus(priorityStyle: T): T
}
