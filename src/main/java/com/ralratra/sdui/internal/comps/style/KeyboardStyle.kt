/*
 * Style for a keyboard input made of a text-field content style, a scroll picker style and a text
 * style for the keyboard buttons. parseJson fills all three from one JSON object, then overwrites
 * the picker's item, selected-item and stroke values with fixed ones. parseModifier and
 * overrideWith work part by part, and overrideWith and copy each build a new KeyboardStyle.
 */
package com.ralratra.sdui.internal.comps.style

import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.concat
import com.ralratra.sdui.internal.comps.style.unit.ScrollPickerStyle
import com.ralratra.sdui.internal.comps.style.unit.TextStyle

class KeyboardStyle: AbstractStyle<KeyboardStyle>() {
    var contentStyle = TextFieldStyle()
    var pickerStyle = ScrollPickerStyle()

    var keyboardButtonTextStyle = TextStyle()

    override fun parseJson(jsonObject: JsonObject) {
        contentStyle.parseJson(jsonObject)
        pickerStyle.init(jsonObject)

        // fixed picker defaults, applied after parsing
        run {
            pickerStyle.itemTextStyle.run {
                fontSize  = "20"
                color = "ui_40"
                fontStyle = "normal"
                fontWeight = "regular"

                // Picker text follows the content value font, so contentStyle.parseJson must run
                // first; otherwise the family would come from an unparsed TextFieldStyle.
                fontFamily = contentStyle.valueTextStyle.fontFamily
            }

            pickerStyle.selectedItemTextStyle.run {
                color = "ui_80"
                fontSize  = "20"
                fontStyle = "normal"
                fontWeight = "regular"

                fontFamily = contentStyle.valueTextStyle.fontFamily
            }

            pickerStyle.selectedItemStrokeStyle.run {
                backgroundColor = "#FFFFFF00"
                strokeColor = "ui_40"
                strokeWidth = "0.6"
            }
        }

        // The button text key is optional; without it the default TextStyle stays.
        jsonObject["keyboardButtonTextStyle"]?.let {
            keyboardButtonTextStyle.init(it as JsonObject)
        }

    }

    /**
     * Only the content and button text styles take modifier keys; the picker keeps what parseJson
     * set, including the fixed values above.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun parseModifier(jsonObject: JsonObject, modifier: String) {
        contentStyle.parseModifier(jsonObject, modifier)
        keyboardButtonTextStyle = applyStyleModifier(keyboardButtonTextStyle, jsonObject, "keyboardButtonTextStyle".concat(modifier), TextStyle::class.java)
    }

    override fun overrideWith(priorityStyle: KeyboardStyle): KeyboardStyle {
        val newStyle = KeyboardStyle()
        newStyle.contentStyle = contentStyle.overrideWith(priorityStyle.contentStyle)
        // The priority style's part sits on the right of the plus operator, the same order used
        // for the other parts and for contentStyle.overrideWith.
        newStyle.pickerStyle = pickerStyle + priorityStyle.pickerStyle
        newStyle.keyboardButtonTextStyle = keyboardButtonTextStyle + priorityStyle.keyboardButtonTextStyle
        return newStyle
    }

    override fun copy(): KeyboardStyle {
        val newStyle = KeyboardStyle()
        newStyle.contentStyle = contentStyle.copy()
        newStyle.pickerStyle = pickerStyle.copy()

        newStyle.keyboardButtonTextStyle = keyboardButtonTextStyle.copy()
        return newStyle
    }
}
