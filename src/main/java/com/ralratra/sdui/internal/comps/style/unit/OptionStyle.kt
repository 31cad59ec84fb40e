/*
 * Holds the selected and deselected icon URLs and colors of an option, read from a JsonObject
 * under keys that carry an optional state modifier, and merged by plus, where the argument's
 * non-null values win. It does not extend BaseStyle, and its plus is not marked operator, so a
 * merge is written as a.plus(b) rather than a + b. Equality and hashing cover the four fields.
 */
package com.ralratra.sdui.internal.comps.style.unit

import com.google.gson.JsonObject

data class OptionStyle(
    var iconUrlDeselected: String? = null,
    var iconUrlSelected: String? = null,
    var iconColorDeselected: String? = null,
    var iconColorSelected: String? = null,
) {
    /**
     * Every field is overwritten, so a key absent from jsonObject clears any earlier value to
     * null. A modifier is appended to each key, as "optionIconUrl:selected:disabled".
     */
    fun init(jsonObject: JsonObject, modifier: String = "") = jsonObject.let {
        iconUrlDeselected = it["optionIconUrl:deselected$modifier"]?.asString
        iconUrlSelected = it["optionIconUrl:selected$modifier"]?.asString
        iconColorDeselected = it["optionIconColor:deselected$modifier"]?.asString
        iconColorSelected = it["optionIconColor:selected$modifier"]?.asString
    }

    // Values set on highPriorityStyle win; unset ones fall back to this style.
    fun plus(highPriorityStyle: OptionStyle): OptionStyle = OptionStyle().apply {
        // The result is a fresh object, so neither this style nor highPriorityStyle changes, and a
        // field null in both stays null.
        iconUrlDeselected = highPriorityStyle.iconUrlDeselected ?: this@OptionStyle.iconUrlDeselected
        iconUrlSelected = highPriorityStyle.iconUrlSelected ?: this@OptionStyle.iconUrlSelected
        iconColorDeselected = highPriorityStyle.iconColorDeselected ?: this@OptionStyle.iconColorDeselected
        iconColorSelected = highPriorityStyle.iconColorSelected ?: this@OptionStyle.iconColorSelected
    }

    override fun toString(): String {
        return "OptionStyle(iconUrlDeselected=$iconUrlDeselected, iconUrlSelected=$iconUrlSelected, iconColorDeselected=$iconColorDeselected, iconColorSelected=$iconColorSelected)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OptionStyle) return false

        if (iconUrlDeselected != other.iconUrlDeselected) return false
        if (iconUrlSelected != other.iconUrlSelected) return false
        if (iconColorDeselected != other.iconColorDeselected) return false
        if (iconColorSelected != other.iconColorSelected) return false

        return true
    }

    /**
     * Null fields count as 0 through Kotlin's nullable hashCode, which matches equals treating two
     * nulls as equal.
     */
    override fun hashCode(): Int {
        var result = iconUrlDeselected.hashCode()
        result = 31 * result + iconUrlSelected.hashCode()
        result = 31 * result + iconColorDeselected.hashCode()
        result = 31 * result + iconColorSelected.hashCode()
        return result
    }
}
