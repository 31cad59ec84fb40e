/*
 * Holds a barcode component's styling as read from a server JSON object: frame and padding
 * sub-styles, a height string, a symbology name, and icon URLs and colours for the accessory's
 * flash on and off states. parseJson fills fields from the base keys. parseModifier reads the same
 * keys with a modifier suffix over the values already held. overrideWith merges two instances into
 * a new one with the argument winning. copy gives an instance whose sub-styles come from their own
 * copy methods.
 */
package com.ralratra.sdui.internal.comps.style

import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.concat
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.PaddingStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle

class BarcodeStyle : AbstractStyle<BarcodeStyle>() {
    var symbology: String? = null
    var size = LayoutStyle()
    var barcodeFrame = ShadowStyle()
    /**
     * Kept as a string and reset to the default whenever parsing finds no value, so it is never
     * null.
     */
    var barcodeHeight: String = DEFAULT_BARCODE_HEIGHT
    var componentFrame = ShadowStyle()
    var componentPadding = PaddingStyle()

    var flashOnUrl: String = ""
    var flashOffUrl: String = ""
    var flashOnColor: String = DEFAULT_COLOR
    var flashOffColor: String = DEFAULT_COLOR
    /**
     * Fixed at 20 by 20. No parse, merge or copy method touches it, so every instance ends up with
     * this size.
     */
    val iconSize = LayoutStyle().apply {
        width = "20"
        height = "20"
    }

    override fun parseJson(jsonObject: JsonObject) {
        // A missing key leaves the sub-style as it is. A present value that is not a JSON object
        // makes the cast throw.
        jsonObject["barcodeFrameStyle"]?.run { barcodeFrame.init(this as JsonObject) }
        barcodeHeight = jsonObject["barcodeHeight"]?.asString ?: DEFAULT_BARCODE_HEIGHT
        jsonObject["componentFrameStyle"]?.run { componentFrame.init(this as JsonObject) }
        // Padding reads the same componentFrameStyle object as the frame, so one JSON object feeds
        // both sub-styles.
        jsonObject["componentFrameStyle"]?.run { componentPadding.init(this as JsonObject) }

        // A missing accessory or icon key gives an empty URL, while the colours below fall back to
        // DEFAULT_COLOR instead.
        flashOnUrl = jsonObject["accessory"]?.asJsonObject?.get("flashOnIconUrl")?.asString.orEmpty()
        flashOffUrl = jsonObject["accessory"]?.asJsonObject?.get("flashOffIconUrl")?.asString.orEmpty()

        flashOnColor = jsonObject["accessory"]?.asJsonObject?.get("flashOnIconColor")?.asString ?: DEFAULT_COLOR
        flashOffColor = jsonObject["accessory"]?.asJsonObject?.get("flashOffIconColor")?.asString ?: DEFAULT_COLOR

        // Left null when absent; overrideWith treats null as unset and keeps the other style's
        // symbology.
        symbology = jsonObject["symbology"]?.asString
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun parseModifier(jsonObject: JsonObject, modifier: String) {
        barcodeFrame = applyStyleModifier(
            barcodeFrame, jsonObject, concat("barcodeFrameStyle", modifier),
            ShadowStyle::class.java
        )

        componentFrame = applyStyleModifier(
            componentFrame, jsonObject, concat("componentFrameStyle", modifier),
            ShadowStyle::class.java
        )
        componentPadding = applyStyleModifier(
            componentPadding, jsonObject, concat("componentFrameStyle", modifier),
            PaddingStyle::class.java
        )
        // If readString yields null, the height goes back to the default rather than keeping its
        // previous value.
        barcodeHeight = readString(barcodeHeight, jsonObject, "barcodeHeight" + modifier) ?: DEFAULT_BARCODE_HEIGHT

        jsonObject["accessory"]?.apply {
            // Accessory keys are read only when the value is an object; otherwise all four flash
            // fields keep their values.
            if (isJsonObject) {
                val accessory = jsonObject["accessory"].asJsonObject
                flashOnUrl = readString(flashOnUrl, accessory, "flashOnIconUrl" + modifier).orEmpty()
                flashOffUrl = readString(flashOffUrl, accessory, "flashOffIconUrl" + modifier).orEmpty()
                // Unlike parseJson, a null result here gives an empty colour, which overrideWith
                // then replaces with the other style's colour.
                flashOnColor = readString(flashOnColor, accessory, "flashOnIconColor" + modifier).orEmpty()
                flashOffColor = readString(flashOffColor, accessory, "flashOffIconColor" + modifier).orEmpty()
            }
        }
    }


    /**
     * Builds a new instance. String fields take the priority value unless it is empty, and
     * symbology takes it unless it is null. Each sub-style is combined with plus, with the
     * priority one as argument. Example: a priority flashOnUrl of "" and a base of "a.png" gives
     * "a.png".
     */
    override fun overrideWith(priorityStyle: BarcodeStyle) = BarcodeStyle().also {
        it.barcodeFrame = barcodeFrame.plus(priorityStyle.barcodeFrame)
        it.componentFrame = componentFrame.plus(priorityStyle.componentFrame)
        it.componentPadding = componentPadding.plus(priorityStyle.componentPadding)
        it.barcodeHeight = priorityStyle.barcodeHeight.ifEmpty { barcodeHeight }
        it.flashOnUrl = priorityStyle.flashOnUrl.ifEmpty { flashOnUrl }
        it.flashOnColor = priorityStyle.flashOnColor.ifEmpty { flashOnColor }
        it.flashOffUrl = priorityStyle.flashOffUrl.ifEmpty { flashOffUrl }
        it.flashOffColor = priorityStyle.flashOffColor.ifEmpty { flashOffColor }
        it.symbology = priorityStyle.symbology ?: symbology
        it.size = size.plus(priorityStyle.size)
    }

    /**
     * Sub-styles are duplicated through their own copy methods rather than assigned, while strings
     * are assigned directly.
     */
    override fun copy(): BarcodeStyle {
        return BarcodeStyle().also {
            it.barcodeFrame = barcodeFrame.copy()
            it.componentFrame = componentFrame.copy()
            it.componentPadding = componentPadding.copy()
            it.barcodeHeight  = barcodeHeight
            it.flashOnUrl  = flashOnUrl
            it.flashOnColor  = flashOnColor
            it.flashOffUrl  = flashOffUrl
            it.flashOffColor  = flashOffColor
            it.symbology  = symbology
            it.size = size.copy()
        }
    }

    companion object {
        const val DEFAULT_BARCODE_HEIGHT = "72"
        const val DEFAULT_COLOR = "#F2C94CFF"
    }
}
