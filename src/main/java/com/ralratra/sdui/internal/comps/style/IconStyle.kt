/*
 * Describes an icon inside a framed, padded container. parseJson fills the frame shadow and
 * padding from "componentFrameStyle" and reads the icon colour and URL. parseModifier applies each
 * key's modifier variant. overrideWith merges a higher-priority style over this one and returns a
 * new object.
 */
package com.ralratra.sdui.internal.comps.style

import android.view.Gravity
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.concat
import com.ralratra.sdui.internal.comps.style.unit.PaddingStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle

open class IconStyle : AbstractStyle<IconStyle>() {

    var frameStyle: ShadowStyle = ShadowStyle()
    var framePadding = PaddingStyle()
    /**
     * Null means unset. In overrideWith, a null priority value falls back to the base.
     */
    var iconColor: String? = null
    var iconUrl: String? = null
    var gravity: Int = Gravity.START

    override fun copy(): IconStyle {
        return IconStyle().also {
            it.frameStyle = frameStyle.copy()
            it.framePadding = framePadding.copy()
            it.iconColor = this.iconColor
            it.iconUrl = this.iconUrl
        }
    }

    override fun parseJson(jsonObject: JsonObject) {
        if (jsonObject.get("componentFrameStyle") != null) {
            // The value must be a JSON object, or the cast throws.
            val frameStyleObject = jsonObject.get("componentFrameStyle") as JsonObject
            frameStyle.init(frameStyleObject)
            framePadding.init(frameStyleObject)
        }
        // These are set after init, so horizontal padding from the JSON is always replaced by
        // "16". Modifiers can still change it later.
        framePadding.paddingLeft = "16"
        framePadding.paddingRight = "16"

        if (jsonObject.has("iconColor")) {
            iconColor = jsonObject.get("iconColor").asString
        }
        if (jsonObject.has("iconUrl")) {
            iconUrl = jsonObject.get("iconUrl").asString
        }
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun parseModifier(jsonObject: JsonObject, modifier: String) {
        // The padding and the shadow both read the same modified frame key.
        framePadding = applyStyleModifier(
            framePadding,
            jsonObject,
            "componentFrameStyle".concat(modifier),
            PaddingStyle::class.java
        )
        frameStyle = applyStyleModifier(
            frameStyle,
            jsonObject,
            "componentFrameStyle".concat(modifier),
            ShadowStyle::class.java
        )

        iconColor = readString(iconColor, jsonObject, "iconColor" + modifier)
        iconUrl = readString(iconUrl, jsonObject, "iconUrl" + modifier)
    }

    override fun overrideWith(priorityStyle: IconStyle): IconStyle {
        return IconStyle().also {
            it.frameStyle = frameStyle + priorityStyle.frameStyle
            it.framePadding = framePadding + priorityStyle.framePadding
            // The priority colour and URL win unless they are null.
            it.iconColor = priorityStyle.iconColor ?: iconColor
            it.iconUrl = priorityStyle.iconUrl ?: iconUrl
        }
    }

}
