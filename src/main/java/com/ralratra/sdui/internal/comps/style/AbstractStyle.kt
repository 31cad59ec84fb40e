/*
 * Base for style classes that are filled from JSON: subclasses implement parseJson for plain keys,
 * parseModifier for keys carrying a modifier suffix, overrideWith to merge with a higher-priority
 * style, and copy. The read helpers below look up one key and fall back to the preset value when
 * the key is absent, so parseModifier calls can layer modifier values over whatever parseJson
 * already set.
 */
package com.ralratra.sdui.internal.comps.style

import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.style.unit.BaseStyle

abstract class AbstractStyle<T> {
    abstract fun parseJson(jsonObject: JsonObject)

    @Throws(IllegalAccessException::class, InstantiationException::class)
    abstract fun parseModifier(jsonObject: JsonObject, modifier: String)

    abstract fun overrideWith(priorityStyle: T): T

    abstract fun copy(): AbstractStyle<T>

    fun reset() {
        // no-op
    }

    var stylePrefix: String? = null

    /**
     * Builds a fresh S through its no-argument constructor by reflection, initialises it from the
     * object under the key, and combines it onto the preset with S's plus operator; the key's
     * value must be a JSON object or the cast throws ClassCastException.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun <S : BaseStyle<S>> applyStyleModifier(
        presetStyle: S,
        jsonObject: JsonObject,
        nameWithModifier: String,
        styleClass: Class<S>
    ): S {
        return if (jsonObject.has(nameWithModifier)) {
            val modifierObject =  jsonObject[nameWithModifier] as JsonObject
            val modifierStyle: S = styleClass.newInstance()
            modifierStyle.init(modifierObject)
            presetStyle + modifierStyle
        } else {
            presetStyle
        }
    }

    fun readString(presetValue: String?, jsonObject: JsonObject, nameWithModifier: String): String? {
        return if (jsonObject.has(nameWithModifier)) {
            jsonObject[nameWithModifier]?.asString
        } else {
            presetValue
        }
    }

    fun readBoolean(presetValue: Boolean?, jsonObject: JsonObject, nameWithModifier: String): Boolean? {
        return if (jsonObject.has(nameWithModifier)) {
            jsonObject[nameWithModifier]?.asBoolean
        } else {
            presetValue
        }
    }

    fun readInteger(presetValue: Int?, jsonObject: JsonObject, nameWithModifier: String): Int? {
        return if (jsonObject.has(nameWithModifier)) {
            jsonObject[nameWithModifier]?.asInt
        } else {
            presetValue
        }
    }

    fun readFloat(presetValue: Float?, jsonObject: JsonObject, nameWithModifier: String): Float? {
        return if (jsonObject.has(nameWithModifier)) {
            jsonObject[nameWithModifier]?.asFloat
        } else {
            presetValue
        }
    }


}
