/*
 * Turns a slider component's JSON into nested unit styles for the title, the component frame, the
 * slider track, the thumb and the margins. The "componentFrameStyle" object is read by four unit
 * styles at once. Two values are derived after parsing rather than read: the frame height comes
 * from the title font size plus vertical padding, and the track's corner radii come from the
 * component corners. parseModifier reads keys with a modifier suffix and derives both values
 * again. overrideWith merges two styles into a new one, with the priority style's values taking
 * precedence.
 */
package com.ralratra.sdui.internal.comps.style

import android.text.TextUtils
import com.google.gson.JsonObject
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.comps.model.StringConcat
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.PaddingStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.style.unit.SliderIconStyle
import com.ralratra.sdui.internal.comps.style.unit.StrokeStyle
import com.ralratra.sdui.internal.comps.style.unit.TextStyle
import com.ralratra.sdui.internal.ext.addNumericStrings
import com.ralratra.sdui.internal.util.AppUtils

/**
 * The two Int fields never come from JSON: parseJson always sets them to 50 and 300.
 */
class SliderStyle : AbstractStyle<SliderStyle>() {

    var titleTextStyle = TextStyle()

    var sliderTitleStyle = TextStyle()

    var frameStyle = LayoutStyle()

    // Corner style of the component frame
    var componentCornerStyle = StrokeStyle()

    //Component Padding Style
    var componentPadding = PaddingStyle()

    //Component Border Style
    var componentBorder = ShadowStyle()

    var sliderFrame = StrokeStyle()
    var sliderSize= LayoutStyle()
    var thumbSize= LayoutStyle()

    var sliderMargin = SliderIconStyle()
    var dragThreshold: Int = 50  // Default threshold
    var autoScrollInterval: Int = 300
    var sliderText: String = ""
    var title: String? = null
    /**
     * Nested styles are copied, so changing the copy does not touch this instance. The strings are
     * immutable, so sharing them is harmless.
     */
    override fun copy(): SliderStyle {
        val copyStyle = SliderStyle()

        // Copy nested styles using `copy()` where applicable
        copyStyle.titleTextStyle = titleTextStyle.copy()
        copyStyle.sliderTitleStyle = sliderTitleStyle.copy()
        copyStyle.componentPadding = componentPadding.copy()
        copyStyle.frameStyle = frameStyle.copy()
        copyStyle.componentCornerStyle = componentCornerStyle.copy()
        copyStyle.componentBorder = componentBorder.copy()
        copyStyle.sliderFrame = sliderFrame.copy()
        copyStyle.sliderSize = sliderSize.copy()
        copyStyle.thumbSize= thumbSize.copy()

        // Copy other properties
        copyStyle.sliderMargin = sliderMargin.copy()
        copyStyle.sliderText = sliderText
        copyStyle.title = title

        // Primitive types are reset to their defaults
        copyStyle.dragThreshold = 50
        copyStyle.autoScrollInterval = 300

        return copyStyle
    }


    override fun parseJson(jsonObject: JsonObject) {

        if(jsonObject.get("titleTextStyle")!=null){
            titleTextStyle.init(jsonObject.get("titleTextStyle") as JsonObject)
        }

        // Each unit style takes its own fields from the same JSON object, so one key sets padding,
        // size, corners and shadow together.
        if(jsonObject.get("componentFrameStyle")!=null){
            componentPadding.init(jsonObject.get("componentFrameStyle") as JsonObject)
            frameStyle.init(jsonObject.get("componentFrameStyle") as JsonObject)
            componentCornerStyle.init(jsonObject.get("componentFrameStyle") as JsonObject)
            componentBorder.init(jsonObject.get("componentFrameStyle") as JsonObject)
        }

        // Calculate the updated height
        frameStyle.height = titleTextStyle.fontSize?.let { fontSize ->
            val paddingTop = componentPadding.paddingTop ?: "0"
            val paddingBottom = componentPadding.paddingBottom ?: "0"
            fontSize.addNumericStrings(paddingTop)?.let {
                it.addNumericStrings(paddingBottom)
            }
        }

        if(jsonObject.get("sliderFrameStyle")!=null){
            sliderFrame.init(jsonObject.get("sliderFrameStyle") as JsonObject)
        }

        // Runs after sliderFrame.init, so the component corners always replace any radii given in
        // "sliderFrameStyle".
        sliderFrame.cornerRadiusTopLeft = componentCornerStyle.cornerRadiusTopLeft
        sliderFrame.cornerRadiusTopRight = componentCornerStyle.cornerRadiusTopRight
        sliderFrame.cornerRadiusBottomRight = componentCornerStyle.cornerRadiusBottomRight
        sliderFrame.cornerRadiusBottomLeft = componentCornerStyle.cornerRadiusBottomLeft

        if(jsonObject.get("sliderTitleStyle")!=null){
            sliderTitleStyle.init(jsonObject.get("sliderTitleStyle") as JsonObject)
        }

        // Starting width of the slider
        sliderSize.width = jsonObject.get("sliderStartingWidth")?.asString

        // Reads the whole JSON object, not a nested style object.
        sliderMargin.init(jsonObject)

        // The thumb is always 20 by 20, whatever the JSON contains.
        thumbSize.width =  "20"
        thumbSize.height = "20"

        // Falls back to a string resource when the key is absent. A key whose value is an empty
        // string is still kept as it is.
        sliderText = jsonObject.get("sliderTitle:slid")?.asString
            ?: AppUtils.getString(R.string.label_slideCta_defaultSlidedText)

        dragThreshold = 50
        autoScrollInterval = 300

        title = jsonObject.get("title")?.asString
            ?: AppUtils.getString(R.string.label_slideCta_defaultTitleText)
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun parseModifier(jsonObject: JsonObject, modifier: String) {
        // Apply modifier styles
        titleTextStyle = applyStyleModifier(titleTextStyle, jsonObject, StringConcat.concat("titleTextStyle", modifier), TextStyle::class.java)
        componentPadding = applyStyleModifier(componentPadding, jsonObject, StringConcat.concat("componentFrameStyle", modifier), PaddingStyle::class.java)
        componentCornerStyle = applyStyleModifier(componentCornerStyle, jsonObject, StringConcat.concat("componentFrameStyle", modifier), StrokeStyle::class.java)
        componentBorder = applyStyleModifier(componentBorder, jsonObject, StringConcat.concat("componentFrameStyle", modifier), ShadowStyle::class.java)

        // Modify the frameStyle with a calculated height
        frameStyle = applyStyleModifier(frameStyle, jsonObject, StringConcat.concat("componentFrameStyle", modifier), LayoutStyle::class.java).apply {
            // Computed after titleTextStyle and componentPadding have been modified above, so the
            // height uses the modified font size and padding. Moving these lines earlier would use
            // stale values.
            height = titleTextStyle.fontSize?.let { fontSize ->
                val paddingTop = componentPadding.paddingTop ?: "0"
                val paddingBottom = componentPadding.paddingBottom ?: "0"
                fontSize.addNumericStrings(paddingTop)?.let {
                    it.addNumericStrings(paddingBottom)
                }
            }
        }

        // The corner radii are copied again after the modifier, so the component corners still win
        // over modified track corners.
        sliderFrame = applyStyleModifier(sliderFrame, jsonObject, StringConcat.concat("sliderFrameStyle", modifier), StrokeStyle::class.java).apply {
            cornerRadiusTopLeft = componentCornerStyle.cornerRadiusTopLeft
            cornerRadiusTopRight = componentCornerStyle.cornerRadiusTopRight
            cornerRadiusBottomRight = componentCornerStyle.cornerRadiusBottomRight
            cornerRadiusBottomLeft = componentCornerStyle.cornerRadiusBottomLeft
        }

        sliderTitleStyle = applyStyleModifier(sliderTitleStyle, jsonObject, StringConcat.concat("sliderTitleStyle", modifier), TextStyle::class.java)

        // Dynamically update sliderStartingWidth if provided
        (jsonObject.get("sliderStartingWidth${modifier}")?.asString)?.let {
            sliderSize.width = it
        }

        // Builds a separate style from the whole object and merges it into the current margins
        // with plus, instead of replacing them.
        val tempIconStyle = SliderIconStyle()
        tempIconStyle.init(jsonObject)
        sliderMargin += tempIconStyle
    }

    /**
     * Builds a new instance and changes neither input. Nested styles merge with plus, with the
     * priority style on the right.
     */
    override fun overrideWith(priorityStyle: SliderStyle): SliderStyle {
        val copy = SliderStyle()

        copy.titleTextStyle = titleTextStyle + priorityStyle.titleTextStyle
        copy.sliderTitleStyle = sliderTitleStyle + priorityStyle.sliderTitleStyle
        copy.componentPadding = componentPadding + priorityStyle.componentPadding
        copy.frameStyle = frameStyle + priorityStyle.frameStyle
        copy.componentCornerStyle = componentCornerStyle + priorityStyle.componentCornerStyle
        copy.componentBorder = componentBorder + priorityStyle.componentBorder
        copy.sliderFrame = sliderFrame + priorityStyle.sliderFrame
        copy.sliderSize = sliderSize + priorityStyle.sliderSize
        copy.thumbSize= thumbSize + priorityStyle.thumbSize

        copy.sliderMargin = sliderMargin + priorityStyle.sliderMargin
        // TextUtils.isEmpty is true for both null and "", so an empty or missing priority text
        // keeps this style's text. For example, a priority title of "" leaves this title in place.
        copy.sliderText = if (TextUtils.isEmpty(priorityStyle.sliderText))this.sliderText else priorityStyle.sliderText
        copy.title = if (TextUtils.isEmpty(priorityStyle.title)) this.title else priorityStyle.title

        // Ints have no "unset" marker, so the priority value always wins, even when it equals the
        // default.
        copy.dragThreshold = priorityStyle.dragThreshold
        copy.autoScrollInterval = priorityStyle.autoScrollInterval

        return copy
    }


}
