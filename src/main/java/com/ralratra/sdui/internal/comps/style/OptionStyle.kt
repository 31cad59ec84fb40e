/*
 * Holds an option list's styling as parsed from a server JSON object: a label style plus frame,
 * border, padding, item and text sub-styles. parseJson reads the base keys, then forces fixed
 * horizontal paddings. parseModifier layers modifier-suffixed keys over the current values.
 * overrideWith merges two instances into a new one with the argument winning, and copy duplicates
 * every sub-style.
 */
package com.ralratra.sdui.internal.comps.style

import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.concat
import com.ralratra.sdui.internal.comps.style.unit.PaddingStyle
import com.ralratra.sdui.internal.comps.style.unit.StrokeStyle
import com.ralratra.sdui.internal.comps.style.unit.TextStyle

open class OptionStyle : AbstractStyle<OptionStyle>() {

    /**
     * Parsed from the same top-level object as this style, not from a nested key.
     */
    var labelStyle = TextFieldStyle()
    var optionFrame = PaddingStyle()
    /**
     * The unit package's OptionStyle, written in full because it has the same simple name as this
     * class.
     */
    var optionItem = com.ralratra.sdui.internal.comps.style.unit.OptionStyle()
    var optionBorder = StrokeStyle()
    var optionPaddedFrame = PaddingStyle()
    /**
     * Never read from JSON; parseJson replaces it with 8 left and right padding, and parseModifier
     * leaves it alone.
     */
    var optionInnerFrame = PaddingStyle()
    var optionText = TextStyle()

    override fun parseJson(jsonObject: JsonObject) {
        labelStyle.parseJson(jsonObject)
        // The item style reads the whole object rather than a nested key.
        optionItem.init(jsonObject)
        jsonObject.get("optionFrameStyle")?.apply { optionFrame.init(this as JsonObject) }
        // One optionFrameStyle object feeds the frame, the border and the padded frame.
        jsonObject.get("optionFrameStyle")?.apply { optionBorder.init(this as JsonObject) }
        jsonObject.get("optionFrameStyle")?.apply { optionPaddedFrame.init(this as JsonObject) }
        jsonObject.get("optionTextStyle")?.apply { optionText.init(this as JsonObject) }

        // Runs after the JSON init, so 12 left and right padding replaces any horizontal padding
        // from optionFrameStyle, while other padding fields stay as parsed.
        optionPaddedFrame.apply {
            paddingLeft = "12"
            paddingRight = "12"
        }

        optionInnerFrame = PaddingStyle().apply {
            paddingLeft = "8"
            paddingRight = "8"
        }
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun parseModifier(
        jsonObject: JsonObject,
        modifier: String
    ) {
        // The label style gets the same whole object and modifier before the option sub-styles are
        // updated.
        labelStyle.parseModifier(jsonObject, modifier)

        optionFrame = applyStyleModifier(
            optionFrame, jsonObject, concat("optionFrameStyle", modifier),
            PaddingStyle::class.java
        )

        optionBorder = applyStyleModifier(
            optionBorder, jsonObject, concat("optionFrameStyle", modifier),
            StrokeStyle::class.java
        )

        // Unlike parseJson, no fixed 12 padding is reapplied after this modifier pass.
        optionPaddedFrame = applyStyleModifier(
            optionPaddedFrame, jsonObject, concat("optionFrameStyle", modifier),
            PaddingStyle::class.java
        )

        optionText = applyStyleModifier(
            optionText, jsonObject, concat("optionTextStyle", modifier),
            TextStyle::class.java
        )

        // The item style's keys with the modifier appended are parsed from the whole object and
        // merged into the current one.
        optionItem = optionItem.plus(com.ralratra.sdui.internal.comps.style.unit.OptionStyle().apply {
            init(jsonObject, modifier)
        })
    }

    /**
     * Every field, optionInnerFrame included, is combined with plus, or overrideWith for the
     * label, with the priority style as argument. The result goes into a new instance, and the
     * receiver's fields are not reassigned.
     */
    override fun overrideWith(priorityStyle: OptionStyle) = OptionStyle().also {
        it.labelStyle = labelStyle.overrideWith(priorityStyle.labelStyle)
        it.optionFrame = optionFrame.plus(priorityStyle.optionFrame)
        it.optionItem = optionItem.plus(priorityStyle.optionItem)
        it.optionBorder = optionBorder.plus(priorityStyle.optionBorder)
        it.optionPaddedFrame = optionPaddedFrame.plus(priorityStyle.optionPaddedFrame)
        it.optionInnerFrame = optionInnerFrame.plus(priorityStyle.optionInnerFrame)
        it.optionText = optionText.plus(priorityStyle.optionText)
    }

    /**
     * Each sub-style is duplicated through its own copy method, so the new instance gets separate
     * sub-style objects.
     */
    override fun copy() = OptionStyle().also {
        it.labelStyle = labelStyle.copy()
        it.optionFrame = optionFrame.copy()
        it.optionItem = optionItem.copy()
        it.optionBorder = optionBorder.copy()
        it.optionPaddedFrame = optionPaddedFrame.copy()
        it.optionInnerFrame = optionInnerFrame.copy()
        it.optionText = optionText.copy()
    }
}
