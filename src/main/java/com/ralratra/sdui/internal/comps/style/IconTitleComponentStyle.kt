/*
 * Holds the style of an icon-with-title component and fills it from Gson JSON, either from base
 * keys through parseJson or from modifier-suffixed keys through parseModifier. Nested unit styles
 * (layout, padding, shadow, text) each read their own part of the JSON, while the icon and title
 * scalars are read directly. copy and overrideWith each build and return a new instance rather
 * than assigning into this one. Every path that changes titleTextStyle then reassigns
 * layoutStyle.alignment from it, so that step must stay after the title text style is settled.
 */
package com.ralratra.sdui.internal.comps.style

import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.StringConcat
import com.ralratra.sdui.internal.comps.model.component.Styled
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.PaddingStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.style.unit.TextStyle

/**
 * Style for an icon with a title. style exposes only layoutStyle, and its alignment always
 * follows titleTextStyle.textAlign.
 */
class IconTitleComponentStyle : AbstractStyle<IconTitleComponentStyle>(), Styled {

  /**
   * Scalar settings start as null, meaning unset; overrideWith falls back to the other style's
   * value when the priority one is null.
   */
  var iconColor: String? = null
  var iconHeight: Int? = null
  var iconUrl: String? = null
  var title: String? = null
  var orientation: String? = null
  var distanceBetweenIconAndText: Int? = null

  /**
   * Filled from the same componentFrameStyle object that is also handed to padding and frameStyle.
   */
  var layoutStyle = LayoutStyle()

  var padding = PaddingStyle()
  var frameStyle = ShadowStyle()

  var titleTextStyle = TextStyle()
  var titleFrameStyle = PaddingStyle()

  override val style get() = layoutStyle

  /**
   * Each unit style gets its own copy() result instead of sharing the object, and alignment is set
   * only once the copied titleTextStyle is in place.
   */
  override fun copy() = IconTitleComponentStyle().let { newIt ->
    newIt.layoutStyle = this.layoutStyle.copy()
    newIt.frameStyle = this.frameStyle.copy()
    newIt.padding = this.padding.copy()
    newIt.titleTextStyle = this.titleTextStyle.copy()
    newIt.titleFrameStyle = this.titleFrameStyle.copy()
    newIt.layoutStyle.alignment = newIt.titleTextStyle.textAlign

    newIt.iconColor = this.iconColor
    newIt.iconHeight = this.iconHeight
    newIt.iconUrl = this.iconUrl
    newIt.title = this.title
    newIt.orientation = this.orientation
    newIt.distanceBetweenIconAndText = this.distanceBetweenIconAndText

    newIt
  }

  override fun parseJson(jsonObject: JsonObject) {
    // A present key must hold a JSON object or the cast throws ClassCastException; an absent key
    // leaves the three frame units as they were.
    if (jsonObject["componentFrameStyle"] != null) {
      val componentFrameStyleObject = jsonObject["componentFrameStyle"] as JsonObject

      layoutStyle.init(componentFrameStyleObject)

      padding.init(componentFrameStyleObject)
      frameStyle.init(componentFrameStyleObject)
    }

    if (jsonObject["titleTextStyle"] != null) {
      val titleTextStyleObject = jsonObject["titleTextStyle"] as JsonObject
      titleTextStyle.init(titleTextStyleObject)
    }
    if (jsonObject["titleFrameStyle"] != null) {
      val titleFrameStyleObject = jsonObject["titleFrameStyle"] as JsonObject
      titleFrameStyle.init(titleFrameStyleObject)
    }
    // Runs after titleTextStyle.init so alignment takes the freshly parsed textAlign; without a
    // titleTextStyle key it takes the existing unit's textAlign.
    layoutStyle.alignment = titleTextStyle.textAlign

    // Each scalar is overwritten only when its key exists, so JSON without iconUrl keeps the
    // previous iconUrl.
    if (jsonObject.has("iconColor")) {
      iconColor = jsonObject["iconColor"].asString
    }
    if (jsonObject.has("iconHeight")) {
      iconHeight = jsonObject["iconHeight"].asInt
    }
    if (jsonObject.has("iconUrl")) {
      iconUrl = jsonObject["iconUrl"].asString
    }
    if (jsonObject.has("title")) {
      title = jsonObject["title"].asString
    }
    if (jsonObject.has("orientation")) {
      orientation = jsonObject["orientation"].asString
    }
    if (jsonObject.has("distanceBetweenIconAndText")) {
      distanceBetweenIconAndText = jsonObject["distanceBetweenIconAndText"].asInt
    }
  }

  /**
   * Each value is looked up under its base key with the modifier appended, e.g. modifier "Pressed"
   * reads the icon colour from "iconColorPressed"; each helper also receives the current value,
   * and all three frame units use the same componentFrameStyle-based key.
   */
  override fun parseModifier(jsonObject: JsonObject, modifier: String) {
    padding = applyStyleModifier(padding, jsonObject, StringConcat.concat("componentFrameStyle", modifier), PaddingStyle::class.java)
    frameStyle = applyStyleModifier(frameStyle, jsonObject, StringConcat.concat("componentFrameStyle", modifier), ShadowStyle::class.java)
    layoutStyle = applyStyleModifier(layoutStyle, jsonObject, StringConcat.concat("componentFrameStyle", modifier), LayoutStyle::class.java)

    titleTextStyle = applyStyleModifier(titleTextStyle, jsonObject, StringConcat.concat("titleTextStyle", modifier), TextStyle::class.java)
    titleFrameStyle = applyStyleModifier(titleFrameStyle, jsonObject, StringConcat.concat("titleFrameStyle", modifier), PaddingStyle::class.java)
    // Recomputed because titleTextStyle may just have been replaced by its modified version.
    layoutStyle.alignment = titleTextStyle.textAlign

    iconColor = readString(iconColor, jsonObject, "iconColor" + modifier)
    iconHeight = readInteger(iconHeight, jsonObject, "iconHeight" + modifier)
    iconUrl = readString(iconUrl, jsonObject, "iconUrl" + modifier)
    title = readString(title, jsonObject, "title" + modifier)
    orientation = readString(orientation, jsonObject, "orientation" + modifier)
    distanceBetweenIconAndText = readInteger(distanceBetweenIconAndText, jsonObject, "distanceBetweenIconAndText" + modifier)
  }

  /**
   * Unit styles combine with + (this on the left, priorityStyle on the right), and each scalar
   * takes priorityStyle's value unless it is null, e.g. priority iconHeight null and this
   * iconHeight 24 gives 24.
   */
  override fun overrideWith(priorityStyle: IconTitleComponentStyle) =
    IconTitleComponentStyle().apply {
      layoutStyle = this@IconTitleComponentStyle.layoutStyle + priorityStyle.layoutStyle

      padding = this@IconTitleComponentStyle.padding + priorityStyle.padding
      frameStyle = this@IconTitleComponentStyle.frameStyle + priorityStyle.frameStyle

      titleTextStyle = this@IconTitleComponentStyle.titleTextStyle + priorityStyle.titleTextStyle
      titleFrameStyle = this@IconTitleComponentStyle.titleFrameStyle + priorityStyle.titleFrameStyle
      layoutStyle.alignment = titleTextStyle.textAlign

      iconColor = priorityStyle.iconColor ?: this@IconTitleComponentStyle.iconColor
      iconHeight = priorityStyle.iconHeight ?: this@IconTitleComponentStyle.iconHeight
      iconUrl = priorityStyle.iconUrl ?: this@IconTitleComponentStyle.iconUrl
      title = priorityStyle.title ?: this@IconTitleComponentStyle.title
      orientation = priorityStyle.orientation ?: this@IconTitleComponentStyle.orientation
      distanceBetweenIconAndText = priorityStyle.distanceBetweenIconAndText ?: this@IconTitleComponentStyle.distanceBetweenIconAndText
    }
}
