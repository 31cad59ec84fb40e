/*
 * Slider style that reuses text field parsing and maps the subtitle keys onto the inherited value
 * text and value frame styles. Each method calls its base version first, so the subtitle keys are
 * applied after the base style has been parsed.
 */
package com.ralratra.sdui.internal.comps.style

import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.StringConcat
import com.ralratra.sdui.internal.comps.style.unit.PaddingStyle
import com.ralratra.sdui.internal.comps.style.unit.TextStyle

open class SubtitledSliderStyle : TextFieldStyle() {

    override fun parseJson(jsonObject: JsonObject) {
        super.parseJson(jsonObject)

        if (jsonObject.get("subtitleTextStyle") != null) {
            // Initializes the existing object in place, so it applies to whatever the base parse
            // left there.
            valueTextStyle.init(jsonObject.get("subtitleTextStyle") as JsonObject)
        }

        if (jsonObject.get("subtitleFrameStyle") != null) {
            valueFrameStyle.init(jsonObject.get("subtitleFrameStyle") as JsonObject)
        }

    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun parseModifier(jsonObject: JsonObject, modifier: String) {
        super.parseModifier(jsonObject, modifier)

        valueTextStyle = applyStyleModifier(valueTextStyle, jsonObject, StringConcat.concat("subtitleTextStyle", modifier), TextStyle::class.java)
        // The frame is treated as a padding style, so only padding fields follow the modified key.
        valueFrameStyle = applyStyleModifier(valueFrameStyle, jsonObject, StringConcat.concat("subtitleFrameStyle", modifier), PaddingStyle::class.java)

    }

}
