/*
 * Style for a title and subtitle block: text and frame styles for each, carousel slides, and
 * colors for progress icons in plain, active and inactive states. parseJson fills fields from the
 * keys present, parseModifier layers suffixed keys over those values, and overrideWith merges two
 * instances into a new one where the priority side wins for colors and for a non-empty slide list.
 * The layout style is exposed through the Styled property style.
 */
package com.ralratra.sdui.internal.comps.style

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.concat
import com.ralratra.sdui.internal.comps.model.component.Styled
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.PaddingStyle
import com.ralratra.sdui.internal.comps.style.unit.TextStyle
import com.ralratra.sdui.internal.comps.view.cars.PCCarouselSlide
import com.ralratra.sdui.internal.util.AppUtils

class TitleSubtitleStyle: AbstractStyle<TitleSubtitleStyle>(), Styled {
    var layoutStyle  = LayoutStyle()

    var titleTextStyle = TextStyle()
    var titleFrameStyle = PaddingStyle()

    var subtitleTextStyle = TextStyle()
    var subtitleFrameStyle = PaddingStyle()

    internal var images = ArrayList<PCCarouselSlide>()
    var progressIconColor:String? = null
    var activeProgressIconColor:String? = null
    var inactiveProgressIconColor :String? = null


    override fun parseJson(jsonObject: JsonObject) {
        // Each sub-style key is optional, but when present its value must be a JSON object or the
        // cast throws.
        jsonObject["titleTextStyle"]?.let {
            titleTextStyle.init(it as JsonObject)
        }
        jsonObject["titleFrameStyle"]?.let {
            titleFrameStyle.init(it as JsonObject)
        }
        jsonObject["subtitleTextStyle"]?.let {
            subtitleTextStyle.init(it as JsonObject)
        }
        jsonObject["subtitleFrameStyle"]?.let {
            subtitleFrameStyle.init(it as JsonObject)
        }
        if (jsonObject.has("images")) {
            // A present images key replaces the whole list rather than appending, so parsing twice
            // does not duplicate slides; an empty array leaves the list empty.
            images.clear()
            val imagesJsonArray = jsonObject["images"] as JsonArray
            for (imageJson in imagesJsonArray) {
                val image = AppUtils.helpers.gson.fromJson(imageJson, PCCarouselSlide::class.java)
                images.add(image)
            }
        }

        if(jsonObject.has("progressIconColor")){
            progressIconColor = jsonObject["progressIconColor"].asString
        }

        // The state colors use fixed ":active" and ":inactive" suffixes on the same base key and
        // are read only when present.
        if(jsonObject.has("progressIconColor:active")){
            activeProgressIconColor = jsonObject["progressIconColor:active"].asString
        }
        if(jsonObject.has("progressIconColor:inactive")){
            inactiveProgressIconColor = jsonObject["progressIconColor:inactive"].asString
        }
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun parseModifier(jsonObject: JsonObject, modifier: String) {
        titleTextStyle = applyStyleModifier(titleTextStyle, jsonObject, "titleTextStyle".concat(modifier), TextStyle::class.java)
        titleFrameStyle = applyStyleModifier(titleFrameStyle, jsonObject, "titleFrameStyle".concat(modifier), PaddingStyle::class.java)
        subtitleTextStyle = applyStyleModifier(subtitleTextStyle, jsonObject, "subtitleTextStyle".concat(modifier), TextStyle::class.java)
        subtitleFrameStyle = applyStyleModifier(subtitleFrameStyle, jsonObject, "subtitleFrameStyle".concat(modifier), PaddingStyle::class.java)

        // Modifier keys are built by appending the suffix, so a modifier m reads
        // "progressIconColor:active" + m for the active color; a missing key keeps the current
        // value.
        progressIconColor = readString(progressIconColor, jsonObject,"progressIconColor" + modifier)
        activeProgressIconColor = readString(activeProgressIconColor, jsonObject,"progressIconColor:active" + modifier)
        inactiveProgressIconColor = readString(inactiveProgressIconColor, jsonObject,"progressIconColor:inactive" + modifier)
    }

    override fun overrideWith(priorityStyle: TitleSubtitleStyle): TitleSubtitleStyle {
        val newStyle = TitleSubtitleStyle()
        newStyle.titleTextStyle = titleTextStyle + priorityStyle.titleTextStyle
        newStyle.titleFrameStyle = titleFrameStyle + priorityStyle.titleFrameStyle
        newStyle.subtitleTextStyle = subtitleTextStyle + priorityStyle.subtitleTextStyle
        newStyle.subtitleFrameStyle = subtitleFrameStyle + priorityStyle.subtitleFrameStyle

        // Colors take the priority value when non-null: base active color "A" with priority null
        // gives "A", and priority "B" gives "B".
        newStyle.progressIconColor = priorityStyle.progressIconColor ?: progressIconColor
        newStyle.activeProgressIconColor = priorityStyle.activeProgressIconColor?: activeProgressIconColor
        newStyle.inactiveProgressIconColor = priorityStyle.inactiveProgressIconColor ?: inactiveProgressIconColor
        // A non-empty priority list wins outright and is not merged: a base with three slides and
        // an empty priority list yields those three; the new ArrayList holds the same slide
        // objects.
        newStyle.images = ArrayList(if (priorityStyle.images.isNotEmpty()) priorityStyle.images else images)

        return newStyle
    }

    override fun copy(): TitleSubtitleStyle {
        val newStyle = TitleSubtitleStyle()
        newStyle.titleTextStyle = titleTextStyle.copy()
        newStyle.titleFrameStyle = titleFrameStyle.copy()
        newStyle.subtitleTextStyle = subtitleTextStyle.copy()
        newStyle.subtitleFrameStyle = subtitleFrameStyle.copy()
        newStyle.layoutStyle = layoutStyle.copy()
        // Copies the list so adding or clearing slides on one style leaves the other alone; the
        // slide objects themselves are shared.
        newStyle.images = ArrayList(images)

        newStyle.progressIconColor = progressIconColor
        newStyle.activeProgressIconColor = activeProgressIconColor
        newStyle.inactiveProgressIconColor = inactiveProgressIconColor
        return newStyle
    }


    /**
     * Styled callers read the layout style through this property.
     */
    override val style: LayoutStyle get() = layoutStyle

}
