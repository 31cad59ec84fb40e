/*
 * Holds the icon URLs and colors for a slider's sliding and unslid states. Values are read from
 * JSON, and two styles merge so that the right operand's set values win.
 */
package com.ralratra.sdui.internal.comps.style.unit

import com.google.gson.JsonObject

data class SliderIconStyle(
    var slidingIconUrl: String? = null,
    var slidingIconColor: String? = null,
    var unSlidingIconUrl: String? = null,
    var unSlidingIconColor: String? = null
) : BaseStyle<SliderIconStyle>() {
    /**
     * Every field is overwritten, so an absent key resets that field to null.
     */
    override fun init(jsonObject: JsonObject) {
        slidingIconUrl = jsonObject["sliderIconUrl:sliding"]?.asString
        slidingIconColor = jsonObject["sliderIconColor:sliding"]?.asString
        unSlidingIconUrl = jsonObject["sliderIconUrl:unslid"]?.asString
        unSlidingIconColor = jsonObject["sliderIconColor:unslid"]?.asString
    }

    /**
     * Builds a new instance in which each null field of highPriorityStyle falls back to this one's
     * value. For example, a base with both URLs plus an override with only the sliding URL keeps
     * the base's unslid URL.
     */
    override operator fun plus(highPriorityStyle: SliderIconStyle): SliderIconStyle {
        return SliderIconStyle(
            slidingIconUrl = highPriorityStyle.slidingIconUrl ?: slidingIconUrl,
            slidingIconColor = highPriorityStyle.slidingIconColor ?: slidingIconColor,
            unSlidingIconUrl = highPriorityStyle.unSlidingIconUrl ?: unSlidingIconUrl,
            unSlidingIconColor = highPriorityStyle.unSlidingIconColor ?: unSlidingIconColor
        )
    }
}
