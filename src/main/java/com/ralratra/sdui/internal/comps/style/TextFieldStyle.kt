/*
 * Holds the styling for a text field and builds it from JSON. parseJson fills the nested text,
 * padding, shadow and layout sub-styles from keyed objects. parseModifier then layers variant
 * values read from keys with a modifier suffix. overrideWith merges a base instance and a priority
 * instance into a new one. One "componentFrameStyle" object feeds three sub-styles at once, and
 * the placeholder style is fixed in code after the value text style has been parsed.
 */
package com.ralratra.sdui.internal.comps.style

import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.component.Styled
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.PaddingStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.style.unit.TextStyle

/**
 * The generic argument is the class itself, so copy, overrideWith and the modifier helpers work
 * with TextFieldStyle directly.
 */
open class TextFieldStyle: AbstractStyle<TextFieldStyle>(),
    Styled {
    /**
     * componentBorderStyle, componentFrameSpacing and componentFrameStyle are all filled from the
     * same "componentFrameStyle" JSON key, each reading the properties of its own type.
     */
    var componentBorderStyle = LayoutStyle()
    var accessoryTextStyle = TextStyle()
    var componentFrameStyle = ShadowStyle()
    var componentFrameSpacing = PaddingStyle()
    var titleTextStyle = TextStyle()
    var titleFrameStyle = PaddingStyle()
    var valueTextStyle = TextStyle()
    var valueFrameStyle = PaddingStyle()
    var placeHolderTextStyle = TextStyle()
    var characterCounterTextStyle: TextStyle = TextStyle()
    var characterCounterFrameStyle = PaddingStyle()
    /**
     * Merged with OR in overrideWith, so a priority style cannot switch counting off once the base
     * has it on.
     */
    var showCount: Boolean = false
    /**
     * An empty string means unset, and overrideWith then falls back to the base value.
     */
    var minHeight: String = ""

    var fieldFormat: String = ""

    /**
     * Satisfies Styled by exposing the border layout, so code that reads style sees
     * componentBorderStyle.
     */
    override val style: LayoutStyle
        get() = componentBorderStyle

    /**
     * Copies every nested sub-style through its own copy, so later changes to one instance's
     * sub-styles go through separate objects; the strings and the boolean are immutable and are
     * assigned directly.
     */
    override fun copy(): TextFieldStyle {
        val textFieldStyle = TextFieldStyle()
        textFieldStyle.componentBorderStyle = this.componentBorderStyle.copy()
        textFieldStyle.accessoryTextStyle = this.accessoryTextStyle.copy()
        textFieldStyle.componentFrameStyle = this.componentFrameStyle.copy()
        textFieldStyle.componentFrameSpacing = this.componentFrameSpacing.copy()
        textFieldStyle.titleTextStyle = this.titleTextStyle.copy()
        textFieldStyle.valueTextStyle = this.valueTextStyle.copy()
        textFieldStyle.titleFrameStyle = this.titleFrameStyle.copy()
        textFieldStyle.valueFrameStyle = this.valueFrameStyle.copy()
        textFieldStyle.placeHolderTextStyle = this.placeHolderTextStyle.copy()
        textFieldStyle.characterCounterTextStyle = this.characterCounterTextStyle.copy()
        textFieldStyle.characterCounterFrameStyle = this.characterCounterFrameStyle.copy()
        textFieldStyle.showCount = this.showCount
        textFieldStyle.minHeight = this.minHeight
        textFieldStyle.fieldFormat = this.fieldFormat
        return textFieldStyle
    }

    /**
     * Only keys that are present change anything, and absent keys keep the current values. A
     * present key whose value is not a JsonObject, including JSON null, fails the Kotlin cast with
     * a ClassCastException.
     */
    override fun parseJson(jsonObject: JsonObject) {
        if (jsonObject.get("componentFrameStyle") != null) {
            val frameStyle = jsonObject.get("componentFrameStyle") as JsonObject
            componentBorderStyle.init(frameStyle)
            componentFrameSpacing.init(frameStyle)
            componentFrameStyle.init(frameStyle)
        }

        if (jsonObject.get("titleTextStyle") != null) {
            val textStyle = jsonObject.get("titleTextStyle") as JsonObject
            titleTextStyle.init(textStyle)
        }

        if (jsonObject.get("titleFrameStyle") != null) {
            val frameStyle = jsonObject.get("titleFrameStyle") as JsonObject
            titleFrameStyle.init(frameStyle)
        }

        if (jsonObject.get("valueTextStyle") != null) {
            val textStyleV = jsonObject.get("valueTextStyle") as JsonObject
            valueTextStyle.init(textStyleV)
        }

        if (jsonObject.get("valueFrameStyle") != null) {
            val valueFrameStyle = jsonObject.get("valueFrameStyle") as JsonObject
            this.valueFrameStyle.init(valueFrameStyle)
        }

        // The accessory text style sits one level down, under "accessory", and is read only when
        // that value is an object.
        if (jsonObject.has("accessory") && jsonObject.get("accessory").isJsonObject) {
            val accessoryObject = jsonObject.get("accessory").asJsonObject
            if (accessoryObject.get("accessoryTextStyle") != null) {
                val accessoryTextStyleObject =
                    accessoryObject.get("accessoryTextStyle") as JsonObject
                accessoryTextStyle.init(accessoryTextStyleObject)
            }
        }
        // Placeholder text always uses fixed defaults with the value text's font family
        placeHolderTextStyle.color = "#BABAC1FF"
        // Runs after the valueTextStyle block, so the placeholder takes the font family parsed in
        // this call; moving this block above it would copy the previous family.
        placeHolderTextStyle.fontFamily = valueTextStyle.fontFamily
        placeHolderTextStyle.fontStyle = "normal"
        placeHolderTextStyle.fontWeight = "regular"
        placeHolderTextStyle.fontSize = "16"
        placeHolderTextStyle.textAlign = "left"

        if (jsonObject.get("characterCounterTextStyle") != null) {
            val characterCounterTextStyle = jsonObject.get("characterCounterTextStyle") as JsonObject
            this.characterCounterTextStyle.init(characterCounterTextStyle)
        }

        if(jsonObject.get("characterCounterFrameStyle") != null){
            val characterCounterFrameStyle = jsonObject.get("characterCounterFrameStyle") as JsonObject
            this.characterCounterFrameStyle.init(characterCounterFrameStyle)
        }

        // Only an explicit key overwrites minHeight; when the key is absent, the value set earlier
        // stays.
        if(jsonObject.has("minHeight")){
            this.minHeight = jsonObject.get("minHeight")?.asString?:"300"
        }

        if(jsonObject.has("showCount")){
            this.showCount = jsonObject.get("showCount")?.asBoolean?:false
        }

        if(jsonObject.has("fieldFormat")) {
            this.fieldFormat = jsonObject.get("fieldFormat")?.asString?:""
        }
        // Applied last, so horizontal padding is always 12 after parsing, whatever the
        // componentFrameStyle object held.
        componentFrameSpacing.paddingLeft = "12"
        componentFrameSpacing.paddingRight = "12"
    }

    /**
     * For each sub-style, looks up its base key plus the modifier suffix (modifier "Pressed" reads
     * "titleTextStylePressed") and stores the result of applyStyleModifier. The class tokens and
     * the declared exceptions are those of Java reflective instantiation.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun parseModifier(jsonObject: JsonObject, modifier: String) {
        // The same suffixed componentFrameStyle key feeds the border, spacing and shadow, matching
        // parseJson. Unlike parseJson, this method does not force the 12 horizontal padding again.
        componentBorderStyle = applyStyleModifier(
            this.componentBorderStyle,
            jsonObject,
            "componentFrameStyle$modifier",
            LayoutStyle::class.java
        )

        componentFrameSpacing = applyStyleModifier(
            this.componentFrameSpacing,
            jsonObject,
            "componentFrameStyle$modifier",
            PaddingStyle::class.java
        )

        componentFrameStyle = applyStyleModifier(
            this.componentFrameStyle,
            jsonObject,
            "componentFrameStyle$modifier",
            ShadowStyle::class.java
        )

        titleTextStyle = applyStyleModifier(
            this.titleTextStyle,
            jsonObject,
            "titleTextStyle$modifier",
            TextStyle::class.java
        )

        titleFrameStyle = applyStyleModifier(
            this.titleFrameStyle,
            jsonObject,
            "titleFrameStyle$modifier",
            PaddingStyle::class.java
        )

        valueTextStyle = applyStyleModifier(
            this.valueTextStyle,
            jsonObject,
            "valueTextStyle$modifier",
            TextStyle::class.java
        )

        valueFrameStyle = applyStyleModifier(
            this.valueFrameStyle,
            jsonObject,
            "valueFrameStyle$modifier",
            PaddingStyle::class.java
        )

        accessoryTextStyle = applyStyleModifier(
            this.accessoryTextStyle,
            jsonObject,
            "accessoryTextStyle$modifier",
            TextStyle::class.java
        )

        // The placeholder style is taken from JSON only here, through its modifier key; parseJson
        // sets it in code.
        placeHolderTextStyle = applyStyleModifier(
            this.placeHolderTextStyle,
            jsonObject,
            "placeHolderTextStyle$modifier",
            TextStyle::class.java
        )

        characterCounterTextStyle = applyStyleModifier(
            this.characterCounterTextStyle,
            jsonObject,
            "characterCounterTextStyle$modifier",
            TextStyle::class.java
        )

        characterCounterFrameStyle = applyStyleModifier(
            this.characterCounterFrameStyle,
            jsonObject,
            "characterCounterFrameStyle$modifier",
            PaddingStyle::class.java
        )

        // A null result falls back to "300" for minHeight, false for showCount and an empty string
        // for fieldFormat.
        minHeight = readString(minHeight, jsonObject, "minHeight$modifier") ?: "300"
        showCount = readBoolean(showCount, jsonObject, "showCount$modifier") ?: false
        fieldFormat = readString(fieldFormat, jsonObject, "fieldFormat$modifier") ?: ""
    }

    /**
     * Builds a new instance in which each sub-style is this one's plus the priority one's. The
     * last three sub-styles pass a copy of the priority sub-style rather than the instance itself.
     */
    override fun overrideWith(priorityStyle: TextFieldStyle): TextFieldStyle {
        val textFieldStyle = TextFieldStyle()
        textFieldStyle.componentBorderStyle = this.componentBorderStyle.plus(priorityStyle.componentBorderStyle)
        textFieldStyle.accessoryTextStyle = this.accessoryTextStyle.plus(priorityStyle.accessoryTextStyle)
        textFieldStyle.componentFrameStyle = this.componentFrameStyle.plus(priorityStyle.componentFrameStyle)
        textFieldStyle.componentFrameSpacing = this.componentFrameSpacing.plus(priorityStyle.componentFrameSpacing)
        textFieldStyle.titleTextStyle = this.titleTextStyle.plus(priorityStyle.titleTextStyle)
        textFieldStyle.valueTextStyle = this.valueTextStyle.plus(priorityStyle.valueTextStyle)
        textFieldStyle.titleFrameStyle = this.titleFrameStyle.plus(priorityStyle.titleFrameStyle)
        textFieldStyle.valueFrameStyle = this.valueFrameStyle.plus(priorityStyle.valueFrameStyle)
        textFieldStyle.placeHolderTextStyle = this.placeHolderTextStyle.plus(priorityStyle.placeHolderTextStyle.copy())
        textFieldStyle.characterCounterTextStyle = this.characterCounterTextStyle.plus(priorityStyle.characterCounterTextStyle.copy())
        textFieldStyle.characterCounterFrameStyle = this.characterCounterFrameStyle.plus(priorityStyle.characterCounterFrameStyle.copy())
        // Example: base true with priority false gives true; only false on both sides gives false.
        textFieldStyle.showCount = priorityStyle.showCount || this.showCount
        // Example: priority "" with base "300" gives "300"; priority "200" gives "200".
        // fieldFormat follows the same rule.
        textFieldStyle.minHeight = priorityStyle.minHeight.ifEmpty { this.minHeight }
        textFieldStyle.fieldFormat = priorityStyle.fieldFormat.ifEmpty { this.fieldFormat }
        return textFieldStyle
    }
}
