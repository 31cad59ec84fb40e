/*
 * Wraps a single text style, whose font size parseJson sets to "18".
 */
package com.ralratra.sdui.internal.comps.style

import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.style.unit.TextStyle

class TextOnlyStyle : AbstractStyle<TextOnlyStyle>() {

    var textStyle = TextStyle()

    override fun copy(): TextOnlyStyle {
        // Returns a new default instance, so the current textStyle is not carried over.
        return newInstance()
    }

    fun newInstance() = TextOnlyStyle()

    override fun parseJson(jsonObject: JsonObject) {
        textStyle.fontSize = "18"
    }

    override fun parseModifier(jsonObject: JsonObject, modifier: String) {
    }

    /**
     * Ignores priorityStyle and returns a new default instance.
     */
    override fun overrideWith(priorityStyle: TextOnlyStyle) = newInstance()
}
