/*
 * Styles a framed title row. parseJson fills the frame shadow and padding, applies a default side
 * padding based on gravity, then reads the title text style and title. parseModifier layers
 * modifier-suffixed variants of those keys. overrideWith merges a higher-priority style over this
 * one and returns a new object.
 */
package com.ralratra.sdui.internal.comps.style

import android.view.Gravity
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.concat
import com.ralratra.sdui.internal.comps.style.unit.PaddingStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.style.unit.TextStyle

open class TitleStyle : AbstractStyle<TitleStyle>() {

    var frameStyle = ShadowStyle()
    var framePadding = PaddingStyle()
    var titleTextStyle = TextStyle()
    var title: String = ""
    /**
     * parseJson reads this field, so a caller must set it before parsing to pick the padded side.
     */
    var gravity: Int = Gravity.START

    override fun copy(): TitleStyle {
        return TitleStyle().also {
            it.frameStyle = frameStyle.copy()
            it.framePadding = framePadding.copy()
            it.titleTextStyle = titleTextStyle.copy()
            it.title = title
            it.gravity = gravity
        }
    }

    override fun parseJson(jsonObject: JsonObject) {
        if (jsonObject.get("componentFrameStyle") != null) {
            val frameStyleObject = jsonObject.get("componentFrameStyle") as JsonObject
            frameStyle.init(frameStyleObject)
            framePadding.init(frameStyleObject)
        }
        // Default padding goes on the side the title is aligned to
        if (gravity == Gravity.START) {
            // This overrides any left padding from componentFrameStyle.
            framePadding.paddingLeft = "16"
        } else {
            // Any gravity other than START lands here. For example, Gravity.END sets paddingRight
            // to "16" and leaves paddingLeft as the JSON gave it.
            framePadding.paddingRight = "16"
        }

        if (jsonObject.get("titleTextStyle") != null) {
            val titleTextStyle = jsonObject.get("titleTextStyle") as JsonObject
            this.titleTextStyle.init(titleTextStyle)
        }

        // A missing "title" keeps the current title rather than clearing it.
        title = jsonObject["title"]?.asString ?: title
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun parseModifier(jsonObject: JsonObject, modifier: String) {
        titleTextStyle = applyStyleModifier(
            titleTextStyle,
            jsonObject,
            "titleTextStyle".concat(modifier),
            TextStyle::class.java
        )
        // The padding and the shadow share the same modified "componentFrameStyle" key.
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
    }

    override fun overrideWith(priorityStyle: TitleStyle): TitleStyle {
        return TitleStyle().also {
            it.frameStyle = frameStyle + priorityStyle.frameStyle
            it.framePadding = framePadding + priorityStyle.framePadding
            it.titleTextStyle = titleTextStyle + priorityStyle.titleTextStyle
            // An empty priority title falls back to the base title.
            it.title = priorityStyle.title.ifEmpty { title }
        }
    }
}
