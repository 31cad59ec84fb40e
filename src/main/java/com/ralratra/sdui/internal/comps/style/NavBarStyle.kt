/*
 * Gives a nav bar fixed margins and merges padding and margins when styles are layered. No JSON
 * key is read here.
 */
package com.ralratra.sdui.internal.comps.style

import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.PaddingStyle

open class NavBarStyle : AbstractStyle<NavBarStyle>() {

    var margin = LayoutStyle()
    var framePadding = PaddingStyle()

    override fun copy(): NavBarStyle {
        return NavBarStyle().also {
            it.margin = margin.copy()
            it.framePadding = framePadding.copy()
        }
    }

    override fun parseJson(jsonObject: JsonObject) {
        // The JSON argument is ignored. The margins are always set to 0 horizontal and 8 vertical.
        margin.horizontalMargin = "0"
        margin.verticalMargin = "8"
    }

    override fun parseModifier(jsonObject: JsonObject, modifier: String) {
    }

    override fun overrideWith(priorityStyle: NavBarStyle): NavBarStyle {
        return NavBarStyle().also {
            // The priority style is the right operand of each unit style's plus.
            it.margin = margin + priorityStyle.margin
            it.framePadding = framePadding + priorityStyle.framePadding
        }
    }

}
