/*
 * Holds the style of a text component: its text, a text style read from componentTextStyle, and
 * four frame units all read from componentFrameStyle. parseJson fills it from base keys,
 * parseModifier from modifier-suffixed keys, and copy and overrideWith each return a new instance.
 */
package com.ralratra.sdui.internal.comps.style

import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.StringConcat
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.PaddingStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.style.unit.StrokeStyle
import com.ralratra.sdui.internal.comps.style.unit.TextStyle

class TextComponentStyle : AbstractStyle<TextComponentStyle>() {

  var text: String? = null
  var textStyle = TextStyle()

  var padding = PaddingStyle()
  var borderStyle = StrokeStyle()

  var layoutStyle = LayoutStyle()
  var frameStyle = ShadowStyle()

  /**
   * Unit styles are each replaced by their copy() result; text is assigned directly because a
   * String is immutable.
   */
  override fun copy() = TextComponentStyle().apply {
    textStyle = this@TextComponentStyle.textStyle.copy()
    text = this@TextComponentStyle.text
    padding = this@TextComponentStyle.padding.copy()
    borderStyle = this@TextComponentStyle.borderStyle.copy()
    layoutStyle = this@TextComponentStyle.layoutStyle.copy()
    frameStyle = this@TextComponentStyle.frameStyle.copy()
  }

  override fun parseJson(jsonObject: JsonObject) {
    if (jsonObject["componentTextStyle"] != null) {
      textStyle.init(jsonObject["componentTextStyle"] as JsonObject)
    }
    // One componentFrameStyle object feeds the padding, border, layout and shadow units; a present
    // key must hold a JSON object or the cast throws.
    if (jsonObject["componentFrameStyle"] != null) {
      val frameStyleObject = jsonObject["componentFrameStyle"] as JsonObject

      padding.init(frameStyleObject)
      borderStyle.init(frameStyleObject)

      layoutStyle.init(frameStyleObject)
      frameStyle.init(frameStyleObject)
    }
    // A missing text key makes the lookup return null, so the elvis keeps the current text.
    text = jsonObject["text"]?.asString ?: text
  }

  /**
   * Only unit styles take modifier variants; text is never read under a suffixed key, so it stays
   * as parsed.
   */
  override fun parseModifier(jsonObject: JsonObject, modifier: String) {
    textStyle = applyStyleModifier(textStyle, jsonObject, StringConcat.concat("componentTextStyle", modifier), TextStyle::class.java)
    padding = applyStyleModifier(padding, jsonObject, StringConcat.concat("componentFrameStyle", modifier), PaddingStyle::class.java)
    borderStyle = applyStyleModifier(borderStyle, jsonObject, StringConcat.concat("componentFrameStyle", modifier), StrokeStyle::class.java)
    layoutStyle = applyStyleModifier(layoutStyle, jsonObject, StringConcat.concat("componentFrameStyle", modifier), LayoutStyle::class.java)
    frameStyle = applyStyleModifier(frameStyle, jsonObject, StringConcat.concat("componentFrameStyle", modifier), ShadowStyle::class.java)
  }

  /**
   * Unit styles combine with +, with priorityStyle on the right; text comes from priorityStyle
   * unless it is null, so a priority style without text keeps this style's text.
   */
  override fun overrideWith(priorityStyle: TextComponentStyle) =
    TextComponentStyle().apply {
      textStyle = this@TextComponentStyle.textStyle + priorityStyle.textStyle
      padding = this@TextComponentStyle.padding + priorityStyle.padding
      borderStyle = this@TextComponentStyle.borderStyle + priorityStyle.borderStyle
      layoutStyle = this@TextComponentStyle.layoutStyle + priorityStyle.layoutStyle
      frameStyle = this@TextComponentStyle.frameStyle + priorityStyle.frameStyle

      text = priorityStyle.text ?: this@TextComponentStyle.text
    }
}
