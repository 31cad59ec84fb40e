/*
 * Holds the string-valued size, margin and alignment settings of a layout, filled from a Gson
 * JsonObject by init and layered by plus, where a higher-priority style overrides this one field
 * by field. Width and height start as "-1" and "-2" and survive an init whose JSON lacks them,
 * while init resets every margin and falls back to the value of StyledLifecycleView.Alignment.LEFT
 * for alignment. Equality and hashing cover all nine fields, so two merges that end with the same
 * values compare equal.
 */
package com.ralratra.sdui.internal.comps.style.unit

import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.view.StyledLifecycleView

data class LayoutStyle(
    var width: String? = "-1",
    var height: String? = "-2",
    var horizontalMargin: String? = null,
    var verticalMargin: String? = null,
    var leftMargin: String? = null,
    var topMargin: String? = null,
    var rightMargin: String? = null,
    var bottomMargin: String? = null,
    var alignment: String? = null,
) : BaseStyle<LayoutStyle>() {
    override fun toString(): String {
        return "LayoutStyle(width=$width, height=$height, horizontalMargin=$horizontalMargin, verticalMargin=$verticalMargin, leftMargin=$leftMargin, topMargin=$topMargin, rightMargin=$rightMargin, bottomMargin=$bottomMargin, alignment=$alignment)"
    }

    /**
     * JsonObject.get returns null for an absent key, so the ?. chains leave absent margins null;
     * the JSON keys "marginLeft", "marginTop" and so on feed leftMargin, topMargin and the rest.
     */
    override fun init(jsonObject: JsonObject) = jsonObject.let {
        width = it["width"]?.asString ?: width
        height = it["height"]?.asString ?: height
        horizontalMargin = it["horizontalMargin"]?.asString
        verticalMargin = it["verticalMargin"]?.asString
        leftMargin = it["marginLeft"]?.asString
        topMargin = it["marginTop"]?.asString
        rightMargin = it["marginRight"]?.asString
        bottomMargin = it["marginBottom"]?.asString
        alignment = it["alignment"]?.asString ?: StyledLifecycleView.Alignment.LEFT.value
    }

    // Values set on priorityStyle win; unset ones fall back to this style.
    override operator fun plus(priorityStyle: LayoutStyle): LayoutStyle = LayoutStyle().apply {
        // A priority style made with the default constructor still carries "-1" and "-2", so its
        // width and height replace this style's unless they were set to null explicitly.
        width = priorityStyle.width ?: this@LayoutStyle.width
        height = priorityStyle.height ?: this@LayoutStyle.height
        horizontalMargin = priorityStyle.horizontalMargin ?: this@LayoutStyle.horizontalMargin
        verticalMargin = priorityStyle.verticalMargin ?: this@LayoutStyle.verticalMargin
        alignment = priorityStyle.alignment ?: this@LayoutStyle.alignment
        leftMargin = priorityStyle.leftMargin ?: this@LayoutStyle.leftMargin
        topMargin = priorityStyle.topMargin ?: this@LayoutStyle.topMargin
        rightMargin = priorityStyle.rightMargin ?: this@LayoutStyle.rightMargin
        bottomMargin = priorityStyle.bottomMargin ?: this@LayoutStyle.bottomMargin
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LayoutStyle) return false

        if (width != other.width) return false
        if (height != other.height) return false
        if (horizontalMargin != other.horizontalMargin) return false
        if (verticalMargin != other.verticalMargin) return false
        if (leftMargin != other.leftMargin) return false
        if (topMargin != other.topMargin) return false
        if (rightMargin != other.rightMargin) return false
        if (bottomMargin != other.bottomMargin) return false
        if (alignment != other.alignment) return false

        return true
    }

    /**
     * Kotlin's nullable hashCode gives 0 for null, so with every field null except alignment the
     * running 31 * result stays 0 until the last step and the hash equals alignment's own hash.
     */
    override fun hashCode(): Int {
        var result = width.hashCode()
        result = 31 * result + height.hashCode()
        result = 31 * result + horizontalMargin.hashCode()
        result = 31 * result + verticalMargin.hashCode()
        result = 31 * result + leftMargin.hashCode()
        result = 31 * result + topMargin.hashCode()
        result = 31 * result + rightMargin.hashCode()
        result = 31 * result + bottomMargin.hashCode()
        result = 31 * result + alignment.hashCode()
        return result
    }
}
