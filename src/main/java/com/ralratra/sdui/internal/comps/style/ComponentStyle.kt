/*
 * Holds the styling for a framed component with a title, a description and a toggle, built from a
 * server JSON object. parseJson reads the base keys into nested unit styles and plain fields.
 * parseModifier then reads each key's variant, whose name is the base key joined with a modifier,
 * and passes it through applyStyleModifier or readString. overrideWith layers a higher-priority
 * style over this one and returns a new object. copy gives a fresh object whose nested unit styles
 * are the copies' own instances.
 */
package com.ralratra.sdui.internal.comps.style

import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.concat
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.PaddingStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.style.unit.TextStyle

class ComponentStyle : AbstractStyle<ComponentStyle>() {

    /**
     * frameMargins, frameStyle and framePadding are all read from the same "componentFrameStyle"
     * object. Each unit style takes its own part of that object.
     */
    var frameMargins = LayoutStyle()
    var frameStyle = ShadowStyle()
    var framePadding = PaddingStyle()

    var titleTextStyle = TextStyle()
    var titleFramePadding = PaddingStyle()

    var descriptionTextStyle = TextStyle()
    var descriptionFramePadding = PaddingStyle()

    /**
     * Null means unset. overrideWith then falls back to the base style's value.
     */
    var toggleColorEnabled: String? = null
    var toggleColorDisabled: String? = null
    /**
     * An empty string counts as unset in overrideWith.
     */
    var title: String = ""
    var description: String = ""

    override fun copy(): ComponentStyle {
        return ComponentStyle().also {
            // Each nested style gets the result of its own copy(), so the new object never holds
            // the same unit-style instances as this one.
            it.frameMargins = frameMargins.copy()
            it.frameStyle = frameStyle.copy()
            it.framePadding = framePadding.copy()
            it.titleTextStyle = titleTextStyle.copy()
            it.titleFramePadding = titleFramePadding.copy()
            it.descriptionTextStyle = descriptionTextStyle.copy()
            it.descriptionFramePadding = descriptionFramePadding.copy()
            it.toggleColorEnabled = toggleColorEnabled
            it.toggleColorDisabled = toggleColorDisabled
            it.title = title
            it.description = description
        }
    }

    override fun parseJson(jsonObject: JsonObject) {
        if (jsonObject.get("componentFrameStyle") != null) {
            // The cast needs the value to be a JSON object. Any other element type makes it throw
            // ClassCastException.
            val frameStyleJson = jsonObject.get("componentFrameStyle") as JsonObject
            // Unlike the padding and shadow, margins are not initialised in place. A fresh
            // LayoutStyle is built from the JSON and combined into the current margins with the
            // unit style's plus operator.
            frameMargins += LayoutStyle().also { it.init(frameStyleJson) }
            framePadding.init(frameStyleJson)
            frameStyle.init(frameStyleJson)
        }

        if (jsonObject.get("titleTextStyle") != null) {
            val titleStyle = jsonObject.get("titleTextStyle") as JsonObject
            titleTextStyle.init(titleStyle)
        }

        if (jsonObject.get("titleFrameStyle") != null) {
            val titleFrameStyle = jsonObject.get("titleFrameStyle") as JsonObject
            titleFramePadding.init(titleFrameStyle)
        }

        if (jsonObject.get("descriptionTextStyle") != null) {
            val descriptionStyle = jsonObject.get("descriptionTextStyle") as JsonObject
            descriptionTextStyle.init(descriptionStyle)
        }

        if (jsonObject.get("descriptionFrameStyle") != null) {
            val descriptionFrameStyle = jsonObject.get("descriptionFrameStyle") as JsonObject
            descriptionFramePadding.init(descriptionFrameStyle)
        }

        if (jsonObject.has("toggleColorEnabled")) {
            toggleColorEnabled = jsonObject.get("toggleColorEnabled").asString
        }
        if (jsonObject.has("toggleColorDisabled")) {
            toggleColorDisabled = jsonObject.get("toggleColorDisabled").asString
        }

        // This runs after init, so left and right padding from componentFrameStyle are always
        // replaced by "12". Only parseModifier can change them afterwards.
        framePadding.paddingLeft = "12"
        framePadding.paddingRight = "12"

        // A missing title or description resets the field to empty. TitleStyle instead keeps the
        // value it already had.
        title = jsonObject["title"]?.asString ?: ""
        description = jsonObject["description"]?.asString ?: ""
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun parseModifier(jsonObject: JsonObject, modifier: String) {
        // All three frame styles read the same modified key, which is built by concat from
        // "componentFrameStyle" and the modifier. Each result is assigned back, so
        // applyStyleModifier can return a new instance.
        frameMargins = applyStyleModifier(
            frameMargins,
            jsonObject,
            "componentFrameStyle".concat(modifier),
            LayoutStyle::class.java
        )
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

        titleTextStyle = applyStyleModifier(
            titleTextStyle,
            jsonObject,
            "titleTextStyle".concat(modifier),
            TextStyle::class.java
        )
        titleFramePadding = applyStyleModifier(
            titleFramePadding,
            jsonObject,
            "titleFrameStyle".concat(modifier),
            PaddingStyle::class.java
        )

        descriptionTextStyle = applyStyleModifier(
            descriptionTextStyle,
            jsonObject,
            "descriptionTextStyle".concat(modifier),
            TextStyle::class.java
        )
        descriptionFramePadding = applyStyleModifier(
            descriptionFramePadding,
            jsonObject,
            "descriptionFrameStyle".concat(modifier),
            PaddingStyle::class.java
        )

        // The toggle keys are built with plain string concatenation. The current value is passed
        // in along with the key.
        toggleColorEnabled =
            readString(toggleColorEnabled, jsonObject, "toggleColorEnabled" + modifier)
        toggleColorDisabled =
            readString(toggleColorDisabled, jsonObject, "toggleColorDisabled" + modifier)
    }

    /**
     * This style is the base and priorityStyle wins. For example, a base toggleColorEnabled of
     * "#000" and a priority value of null give "#000". A priority value of "#fff" gives "#fff".
     */
    override fun overrideWith(priorityStyle: ComponentStyle): ComponentStyle {
        return ComponentStyle().also {
            // Each unit style is merged with the priority style's unit as the right operand of
            // plus.
            it.frameMargins = frameMargins + priorityStyle.frameMargins
            it.frameStyle = frameStyle + priorityStyle.frameStyle
            it.framePadding = framePadding + priorityStyle.framePadding
            it.titleTextStyle = titleTextStyle + priorityStyle.titleTextStyle
            it.descriptionTextStyle = descriptionTextStyle + priorityStyle.descriptionTextStyle
            it.titleFramePadding = titleFramePadding + priorityStyle.titleFramePadding
            it.descriptionFramePadding =
                descriptionFramePadding + priorityStyle.descriptionFramePadding
            it.toggleColorEnabled = priorityStyle.toggleColorEnabled ?: toggleColorEnabled
            it.toggleColorDisabled = priorityStyle.toggleColorDisabled ?: toggleColorDisabled
            // For example, a priority title of "" with a base title of "Wi-Fi" yields "Wi-Fi".
            it.title = priorityStyle.title.ifEmpty { title }
            it.description = priorityStyle.description.ifEmpty { description }
        }
    }
}
