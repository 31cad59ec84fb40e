/*
 * Style holding a layout style for margins and a shadow style for items, both initialised from the
 * same JSON object. Only the top and bottom margins react to modifier keys; overrideWith and copy
 * build a new MarginStyle from the two parts.
 */
package com.ralratra.sdui.internal.comps.style

import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle

class MarginStyle: AbstractStyle<MarginStyle>() {
    var count = 1

    var marginStyle: LayoutStyle = LayoutStyle()

    var itemStyle: ShadowStyle = ShadowStyle()

    override fun parseJson(jsonObject: JsonObject) {
        marginStyle.init(jsonObject)
        itemStyle.init(jsonObject)
    }

    override fun parseModifier(jsonObject: JsonObject, modifier: String) {
        marginStyle.apply {
            // With modifier suffix s, the key read is "marginTop" + s; when that key is absent the
            // parsed margin is kept.
            topMargin = readString(topMargin, jsonObject, "marginTop" + modifier)
            bottomMargin = readString(bottomMargin, jsonObject, "marginBottom" + modifier)
        }
    }

    override fun overrideWith(priorityStyle: MarginStyle): MarginStyle {
        val newStyle = MarginStyle()
        newStyle.marginStyle = marginStyle + priorityStyle.marginStyle
        newStyle.itemStyle = itemStyle + priorityStyle.itemStyle
        return newStyle
    }

    override fun copy(): MarginStyle {
        val newStyle = MarginStyle()
        newStyle.marginStyle = marginStyle.copy()
        newStyle.itemStyle = itemStyle.copy()
        return newStyle
    }
}
