/*
 * Holds the style of a selection field: a base text-field style plus frame, padding and text
 * styles for the options, the option placeholder and a keyboard button. parseJson parses base
 * first, then fills the option styles, and it sets fixed text and padding values that replace what
 * the JSON gave. parseModifier reapplies modifier-suffixed keys to base and to four of the nested
 * styles, and overrideWith merges two instances through plus, with base merged through its own
 * overrideWith.
 */
package com.ralratra.sdui.internal.comps.style

import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.StringConcat
import com.ralratra.sdui.internal.comps.style.unit.PaddingStyle
import com.ralratra.sdui.internal.comps.style.unit.StrokeStyle
import com.ralratra.sdui.internal.comps.style.unit.TextStyle

class SelectionStyle : AbstractStyle<SelectionStyle>() {
    var base = TextFieldStyle()
    var optionFrame = StrokeStyle()
    var optionPadding = PaddingStyle()
    var optionTextStyle = TextStyle()
    var optionTextPadding = PaddingStyle()
    var optionPlaceholderTextStyle = TextStyle()
    var optionPlaceholderPadding = PaddingStyle()
    var keyboardButtonTextStyle = TextStyle()

    override fun copy(): SelectionStyle =
        SelectionStyle().also {
            it.base = base.copy()
            it.optionPadding = optionPadding.copy()
            it.optionFrame = optionFrame.copy()
            it.optionTextPadding = optionTextPadding.copy()
            it.optionTextStyle = optionTextStyle.copy()
            it.optionPlaceholderPadding = optionPlaceholderPadding.copy()
            it.optionPlaceholderTextStyle = optionPlaceholderTextStyle.copy()
            it.keyboardButtonTextStyle = keyboardButtonTextStyle.copy()
        }

    override fun parseJson(jsonObject: JsonObject) {
        // base must be parsed first, because the option and placeholder text styles below copy
        // base.valueTextStyle.fontFamily.
        base.parseJson(jsonObject)

        // One optionFrameStyle object initialises both optionFrame and optionPadding.
        if (jsonObject["optionFrameStyle"] != null) {
            optionFrame.init(jsonObject["optionFrameStyle"] as JsonObject)
        }
        if (jsonObject["optionFrameStyle"] != null) {
            optionPadding.init(jsonObject["optionFrameStyle"] as JsonObject)
        }
        if (jsonObject["optionTextStyle"] != null) {
            optionTextStyle.init(jsonObject["optionTextStyle"] as JsonObject)
        }
        // Set after init, so these horizontal paddings replace any values from optionFrameStyle.
        optionPadding.paddingLeft = "12"
        optionPadding.paddingRight = "12"

        // These assignments run after optionTextStyle was initialised from JSON, so color, size,
        // style, weight and alignment always end up with these values, and only properties not set
        // here keep the JSON value.
        optionTextStyle.color = "#2C2D36FF"
        optionTextStyle.fontFamily = base.valueTextStyle.fontFamily
        optionTextStyle.fontSize = "20"
        optionTextStyle.fontStyle = "normal"
        optionTextStyle.fontWeight = "regular"
        optionTextStyle.textAlign = "center"

        // Both text and placeholder paddings are replaced with fresh objects, so anything they
        // held from an earlier parse, copy or merge is dropped.
        optionTextPadding = PaddingStyle()
        optionTextPadding.paddingLeft = "8"
        optionTextPadding.paddingRight = "8"

        optionPlaceholderTextStyle.color = "#94949EFF"
        optionPlaceholderTextStyle.fontFamily = base.valueTextStyle.fontFamily
        optionPlaceholderTextStyle.fontSize = "20"
        optionPlaceholderTextStyle.fontStyle = "normal"
        optionPlaceholderTextStyle.fontWeight = "regular"
        optionPlaceholderTextStyle.textAlign = "center"

        optionPlaceholderPadding = PaddingStyle()
        optionPlaceholderPadding.paddingLeft = "8"
        optionPlaceholderPadding.paddingRight = "8"

        // Parsed last and not followed by any fixed values, so the JSON fully controls this style.
        if (jsonObject["keyboardButtonTextStyle"] != null) {
            keyboardButtonTextStyle.init(jsonObject["keyboardButtonTextStyle"] as JsonObject)
        }
    }

    /**
     * Only optionFrame, optionPadding, optionTextStyle and keyboardButtonTextStyle take modifier
     * keys; the text padding and placeholder styles keep their parseJson values.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun parseModifier(
        jsonObject: JsonObject,
        modifier: String,
    ) {
        base.parseModifier(jsonObject, modifier)

        optionFrame =
            applyStyleModifier(
                optionFrame,
                jsonObject,
                StringConcat.concat("optionFrameStyle", modifier),
                StrokeStyle::class.java,
            )

        optionPadding =
            applyStyleModifier(
                optionPadding,
                jsonObject,
                StringConcat.concat("optionFrameStyle", modifier),
                PaddingStyle::class.java,
            )

        optionTextStyle =
            applyStyleModifier(
                optionTextStyle,
                jsonObject,
                StringConcat.concat("optionTextStyle", modifier),
                TextStyle::class.java,
            )

        keyboardButtonTextStyle =
            applyStyleModifier(
                keyboardButtonTextStyle,
                jsonObject,
                StringConcat.concat("keyboardButtonTextStyle", modifier),
                TextStyle::class.java,
            )
    }

    /**
     * Returns a new instance; each nested style is merged with plus, so priorityStyle's values
     * take precedence to the extent plus gives them.
     */
    override fun overrideWith(priorityStyle: SelectionStyle): SelectionStyle =
        SelectionStyle().also {
            it.base = base.overrideWith(priorityStyle.base)
            it.optionPadding = optionPadding.plus(priorityStyle.optionPadding)
            it.optionFrame = optionFrame.plus(priorityStyle.optionFrame)
            it.optionTextPadding = optionTextPadding.plus(priorityStyle.optionTextPadding)
            it.optionTextStyle = optionTextStyle.plus(priorityStyle.optionTextStyle)
            it.optionPlaceholderPadding = optionPlaceholderPadding.plus(priorityStyle.optionPlaceholderPadding)
            it.optionPlaceholderTextStyle = optionPlaceholderTextStyle.plus(priorityStyle.optionPlaceholderTextStyle)
            it.keyboardButtonTextStyle = keyboardButtonTextStyle.plus(priorityStyle.keyboardButtonTextStyle)
        }
}
