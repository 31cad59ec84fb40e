/*
 * Holds the style of a column with a title, a subtitle and the column frame, each split into text,
 * layout, padding and shadow parts. parseJson fills the parts in place from a JSON object, and
 * parseModifier then replaces them with variants read from keys that carry a modifier suffix. copy
 * builds an independent instance, and overrideWith merges this style with a priority style into a
 * new one. In every path, the title, subtitle and column frame keys each feed three parts at once:
 * layout, padding and shadow.
 */
package com.ralratra.sdui.internal.comps.style

import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.StringConcat
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.PaddingStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.style.unit.TextStyle

class ColumnStyle: AbstractStyle<ColumnStyle>() {
    /**
     * Starts as an empty string rather than null; overrideWith treats both the same, so an unset
     * type never overrides another style's type.
     */
    var columnType: String? = ""

    var titleTextStyle = TextStyle()
    var titleFrameStyle = LayoutStyle()
    var titleSpacing = PaddingStyle()
    var titleExtendedFrameStyle = ShadowStyle()

    var subtitleTextStyle = TextStyle()
    var subtitleFrameStyle = LayoutStyle()
    var subtitleSpacing = PaddingStyle()
    var subtitleExtendedFrameStyle = ShadowStyle()

    var columnFrameStyle = LayoutStyle()
    var columnSpacing = PaddingStyle()
    var columnExtendedFrameStyle = ShadowStyle()

    /**
     * Builds a fresh ColumnStyle field by field; every sub-style goes through its own copy()
     * instead of being shared by reference with this instance.
     */
    public override fun copy(): ColumnStyle {
        val otherStyle = ColumnStyle()
        otherStyle.columnType = columnType

        otherStyle.titleTextStyle = titleTextStyle.copy()
        otherStyle.titleFrameStyle = titleFrameStyle.copy()
        otherStyle.titleSpacing = titleSpacing.copy()
        otherStyle.titleExtendedFrameStyle = titleExtendedFrameStyle.copy()

        otherStyle.subtitleTextStyle = subtitleTextStyle.copy()
        otherStyle.subtitleFrameStyle = subtitleFrameStyle.copy()
        otherStyle.subtitleSpacing = subtitleSpacing.copy()
        otherStyle.subtitleExtendedFrameStyle = subtitleExtendedFrameStyle.copy()

        otherStyle.columnFrameStyle = columnFrameStyle.copy()
        otherStyle.columnSpacing = columnSpacing.copy()
        otherStyle.columnExtendedFrameStyle = columnExtendedFrameStyle.copy()

        return otherStyle
    }

    /**
     * Mutates the existing sub-styles through init rather than replacing them. A key that is
     * absent or whose value is not a JSON object leaves its part untouched, so calling this twice
     * layers the second object over the first.
     */
    public override fun parseJson(jsonObject: JsonObject) {
        if (jsonObject.get("columnType") != null) {
            columnType = jsonObject.get("columnType").asString
        }
        // The text style has its own key, separate from the frame key below.
        val titleTextElem = jsonObject.get("titleTextStyle")
        if (titleTextElem != null && titleTextElem is JsonObject) {
            titleTextStyle.init(titleTextElem)
        }
        val titleFrameElem = jsonObject.get("titleFrameStyle")
        // The single "titleFrameStyle" object initialises layout, padding and shadow, so one JSON
        // block can hold all three kinds of property.
        if (titleFrameElem != null && titleFrameElem is JsonObject) {
            titleFrameStyle.init(titleFrameElem)
            titleSpacing.init(titleFrameElem)
            titleExtendedFrameStyle.init(titleFrameElem)
        }
        val subtitleTextElem = jsonObject.get("subtitleTextStyle")
        if (subtitleTextElem != null && subtitleTextElem is JsonObject) {
            subtitleTextStyle.init(subtitleTextElem)
        }
        val subtitleFrameElem = jsonObject.get("subtitleFrameStyle")
        // Same three-way split as the title frame, read from "subtitleFrameStyle".
        if (subtitleFrameElem != null && subtitleFrameElem is JsonObject) {
            subtitleFrameStyle.init(subtitleFrameElem)
            subtitleSpacing.init(subtitleFrameElem)
            subtitleExtendedFrameStyle.init(subtitleFrameElem)
        }
        val columnFrameElem = jsonObject.get("columnFrameStyle")
        if (columnFrameElem != null && columnFrameElem is JsonObject) {
            // "columnFrameStyle" feeds layout, padding and shadow together.
            columnFrameStyle.init(columnFrameElem)
            columnSpacing.init(columnFrameElem)
            columnExtendedFrameStyle.init(columnFrameElem)
        }
    }

    /**
     * Each key is a base name with the modifier appended; with modifier "Pressed", the title text
     * reads "titleTextStylePressed". Unlike parseJson, every field is reassigned to whatever
     * applyStyleModifier returns, which gets the current part and its class. Padding and shadow
     * reuse their frame's key, matching parseJson.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    public override fun parseModifier(jsonObject: JsonObject, modifier: String) {
        // readString is given the current value, and the elvis keeps columnType unchanged whenever
        // it yields null.
        columnType = readString(columnType, jsonObject, "columnType$modifier") ?: columnType
        titleTextStyle = applyStyleModifier(titleTextStyle, jsonObject, StringConcat.concat("titleTextStyle", modifier), TextStyle::class.java)
        titleFrameStyle = applyStyleModifier(titleFrameStyle, jsonObject, StringConcat.concat("titleFrameStyle", modifier), LayoutStyle::class.java)
        titleSpacing = applyStyleModifier(titleSpacing, jsonObject, StringConcat.concat("titleFrameStyle", modifier), PaddingStyle::class.java)
        titleExtendedFrameStyle = applyStyleModifier(titleExtendedFrameStyle, jsonObject, StringConcat.concat("titleFrameStyle", modifier), ShadowStyle::class.java)
        subtitleTextStyle = applyStyleModifier(subtitleTextStyle, jsonObject, StringConcat.concat("subtitleTextStyle", modifier), TextStyle::class.java)
        subtitleFrameStyle = applyStyleModifier(subtitleFrameStyle, jsonObject, StringConcat.concat("subtitleFrameStyle", modifier), LayoutStyle::class.java)
        subtitleSpacing = applyStyleModifier(subtitleSpacing, jsonObject, StringConcat.concat("subtitleFrameStyle", modifier), PaddingStyle::class.java)
        subtitleExtendedFrameStyle = applyStyleModifier(subtitleExtendedFrameStyle, jsonObject, StringConcat.concat("subtitleFrameStyle", modifier), ShadowStyle::class.java)
        columnFrameStyle = applyStyleModifier(columnFrameStyle, jsonObject, StringConcat.concat("columnFrameStyle", modifier), LayoutStyle::class.java)
        columnSpacing = applyStyleModifier(columnSpacing, jsonObject, StringConcat.concat("columnFrameStyle", modifier), PaddingStyle::class.java)
        columnExtendedFrameStyle = applyStyleModifier(columnExtendedFrameStyle, jsonObject, StringConcat.concat("columnFrameStyle", modifier), ShadowStyle::class.java)
    }

    /**
     * Writes only to a new computedStyle and returns it. For columnType, a priority of "list"
     * gives "list", while a priority of null or "" with this style's "grid" gives "grid".
     */
    public override fun overrideWith(priorityStyle: ColumnStyle): ColumnStyle {
        val computedStyle = ColumnStyle()

        // A null or empty (the constructor default) columnType falls back to this style's.
        computedStyle.columnType = priorityStyle.columnType?.ifEmpty { null } ?: columnType

        // All eleven parts use the same order: this style's part on the left and the priority
        // style's part on the right. Changing that order for one part would change which side `+`
        // favours for that part only.
        computedStyle.titleTextStyle = titleTextStyle + priorityStyle.titleTextStyle
        computedStyle.titleFrameStyle = titleFrameStyle + priorityStyle.titleFrameStyle
        computedStyle.titleSpacing = titleSpacing + priorityStyle.titleSpacing
        computedStyle.titleExtendedFrameStyle = titleExtendedFrameStyle + priorityStyle.titleExtendedFrameStyle

        computedStyle.subtitleTextStyle = subtitleTextStyle + priorityStyle.subtitleTextStyle
        computedStyle.subtitleFrameStyle = subtitleFrameStyle + priorityStyle.subtitleFrameStyle
        computedStyle.subtitleSpacing = subtitleSpacing + priorityStyle.subtitleSpacing
        computedStyle.subtitleExtendedFrameStyle = subtitleExtendedFrameStyle + priorityStyle.subtitleExtendedFrameStyle

        computedStyle.columnFrameStyle = columnFrameStyle + priorityStyle.columnFrameStyle
        computedStyle.columnSpacing = columnSpacing + priorityStyle.columnSpacing
        computedStyle.columnExtendedFrameStyle = columnExtendedFrameStyle + priorityStyle.columnExtendedFrameStyle

        return computedStyle
    }
}
