/*
 * Holds the styling of a titled component: the title, its text style, a floating flag and the
 * frame's padding, stroke, layout and corner styles. parseJson reads the base values,
 * parseModifier replaces each nested unit style with the variant under a key built from the
 * modifier, and overrideWith returns a fresh instance merging this with a priority style. Title
 * and floating are set only by parseJson and overrideWith, while every unit style goes through all
 * three steps.
 */
package com.ralratra.sdui.internal.comps.style

import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.concat
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.PaddingStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.style.unit.StrokeStyle
import com.ralratra.sdui.internal.comps.style.unit.TextStyle

open class FloatingTitleStyle : AbstractStyle<FloatingTitleStyle>() {

	/**
	 * Null means no title set; overrideWith uses null to fall back to the other style's title.
	 */
	var title: String? = null
	var titleTextStyle: TextStyle = TextStyle()
	var paddingStyle: PaddingStyle = PaddingStyle()
	var frameStyle: LayoutStyle = LayoutStyle()
	var sizeStyle: StrokeStyle = StrokeStyle()
	var cornerStyle: ShadowStyle = ShadowStyle()
	var floating: Boolean = true


	override fun copy(): FloatingTitleStyle {
		val copy = FloatingTitleStyle()
		copy.title = this.title
		copy.floating = this.floating
		copy.titleTextStyle = this.titleTextStyle.copy()
		copy.paddingStyle = this.paddingStyle.copy()
		copy.frameStyle = this.frameStyle.copy()
		copy.sizeStyle = this.sizeStyle.copy()
		copy.cornerStyle = this.cornerStyle.copy()

		return copy
	}

	override fun parseJson(jsonObject: JsonObject) {
		if (jsonObject["titleTextStyle"] != null) {
			val child = jsonObject["titleTextStyle"] as JsonObject
			titleTextStyle.init(child)
		}
		// One componentFrameStyle object initializes four unit styles; a present value that is not
		// a JSON object makes the cast throw ClassCastException.
		if (jsonObject["componentFrameStyle"] != null) {
			val child = jsonObject["componentFrameStyle"] as JsonObject
			paddingStyle.init(child)
			sizeStyle.init(child)
			frameStyle.init(child)
			cornerStyle.init(child)
		}
		// An absent key keeps the current value rather than resetting it, so the defaults of null
		// and true survive.
		title = jsonObject["title"]?.asString ?: title
		floating = jsonObject["floating"]?.asBoolean ?: floating
	}

	@Throws(IllegalAccessException::class, InstantiationException::class)
	override fun parseModifier(jsonObject: JsonObject, modifier: String) {
		this.titleTextStyle = applyStyleModifier(titleTextStyle, jsonObject, "titleTextStyle".concat(modifier), TextStyle::class.java)
		this.paddingStyle = applyStyleModifier(paddingStyle, jsonObject, "componentFrameStyle".concat(modifier), PaddingStyle::class.java)
		this.sizeStyle = applyStyleModifier(sizeStyle, jsonObject, "componentFrameStyle".concat(modifier), StrokeStyle::class.java)
		this.frameStyle = applyStyleModifier(frameStyle, jsonObject, "componentFrameStyle".concat(modifier), LayoutStyle::class.java)
		this.cornerStyle = applyStyleModifier(cornerStyle, jsonObject, "componentFrameStyle".concat(modifier), ShadowStyle::class.java)
	}

	override fun overrideWith(priorityStyle: FloatingTitleStyle): FloatingTitleStyle {
		val newStyle = FloatingTitleStyle()
		// Any non-null priority title wins, even an empty one.
		newStyle.title = priorityStyle.title ?: this.title
		// Floating stays true only if both sides allow it: this true and priority false give
		// false, and false in this is never turned back on.
		newStyle.floating = this.floating && priorityStyle.floating
		newStyle.titleTextStyle = this.titleTextStyle + priorityStyle.titleTextStyle
		newStyle.paddingStyle = this.paddingStyle + priorityStyle.paddingStyle
		newStyle.frameStyle = this.frameStyle + priorityStyle.frameStyle
		newStyle.sizeStyle = this.sizeStyle + priorityStyle.sizeStyle
		newStyle.cornerStyle = this.cornerStyle + priorityStyle.cornerStyle

		return newStyle
	}
}
