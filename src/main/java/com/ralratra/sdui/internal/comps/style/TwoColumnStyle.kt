/*
 * Holds the styling of a two-column layout: the outer frame's layout, corner and padding styles,
 * one ColumnStyle per column and an optional width string for each. parseJson reads the base
 * values and hands the leftColumn and rightColumn objects to the column styles; parseModifier
 * repeats this for a modifier, letting each column resolve it within its own sub-object.
 * overrideWith merges into a new instance with the priority style winning, and copy calls copy on
 * every nested style and column.
 */
package com.ralratra.sdui.internal.comps.style

import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.concat
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.PaddingStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle

open class TwoColumnStyle : AbstractStyle<TwoColumnStyle>() {

	var frameStyle: LayoutStyle = LayoutStyle()
	var cornerStyle: ShadowStyle = ShadowStyle()
	var paddingStyle: PaddingStyle = PaddingStyle()
	var leftColumn:ColumnStyle=ColumnStyle();
	var rightColumn: ColumnStyle=ColumnStyle()
	/**
	 * Null means no width given; overrideWith then keeps the other style's width.
	 */
	var leftColumnWidth: String? = null
	var rightColumnWidth: String? = null

	override fun copy(): TwoColumnStyle {
		val copy = TwoColumnStyle()
		copy.frameStyle = frameStyle.copy()
		copy.cornerStyle = cornerStyle.copy()
		copy.paddingStyle = paddingStyle.copy()
		copy.leftColumn = leftColumn.copy()
		copy.rightColumn = rightColumn.copy()
		copy.leftColumnWidth = leftColumnWidth
		copy.rightColumnWidth = rightColumnWidth
		return copy
	}
	override fun parseJson(jsonObject: JsonObject) {
		// A present but non-object componentFrameStyle, leftColumn or rightColumn makes the cast
		// throw ClassCastException here, whereas parseModifier skips non-object column values.
		if (jsonObject["componentFrameStyle"] != null) {
			val child = jsonObject["componentFrameStyle"] as JsonObject
			frameStyle.init(child)
			paddingStyle.init(child)
			cornerStyle.init(child)
		}
		if (jsonObject["leftColumn"] != null) {
			val child = jsonObject["leftColumn"] as JsonObject
			leftColumn.parseJson(child)
		}
		if (jsonObject["rightColumn"] != null) {
			val child = jsonObject["rightColumn"] as JsonObject
			rightColumn.parseJson(child)
		}
		if (jsonObject["leftColumnWidth"] != null) {
			leftColumnWidth = jsonObject["leftColumnWidth"].asString
		}

		if (jsonObject["rightColumnWidth"] != null) {
			rightColumnWidth = jsonObject["rightColumnWidth"].asString
		}

		// Set last, so horizontal padding is always 12 after parseJson regardless of
		// componentFrameStyle.
		paddingStyle.paddingLeft = "12"
		paddingStyle.paddingRight = "12"
	}

	@Throws(IllegalAccessException::class, InstantiationException::class)
	override fun parseModifier(jsonObject: JsonObject, modifier: String) {
		frameStyle = applyStyleModifier(frameStyle, jsonObject, "componentFrameStyle".concat(modifier), LayoutStyle::class.java)
		paddingStyle = applyStyleModifier(paddingStyle, jsonObject, "componentFrameStyle".concat(modifier), PaddingStyle::class.java)
		cornerStyle = applyStyleModifier(cornerStyle, jsonObject, "componentFrameStyle".concat(modifier), ShadowStyle::class.java)
		// Columns are looked up under the plain keys and receive the modifier itself, so
		// modifier-specific column values belong inside leftColumn and rightColumn rather than
		// under a suffixed column key.
		var child = jsonObject["leftColumn"]
		if (child != null)
			if (child is JsonObject) {
				leftColumn.parseModifier(child, modifier)
			}
		child = jsonObject["rightColumn"]
		if (child != null)
			if (child is JsonObject) {
				rightColumn.parseModifier(child, modifier)
			}
		// A null result from readString keeps the current width.
		leftColumnWidth = readString(leftColumnWidth, jsonObject, "leftColumnWidth" + modifier) ?: leftColumnWidth
		rightColumnWidth = readString(rightColumnWidth, jsonObject, "rightColumnWidth" + modifier)
				?: rightColumnWidth
	}

	override fun overrideWith(priorityStyle: TwoColumnStyle): TwoColumnStyle {
		val newStyle = TwoColumnStyle()
		newStyle.frameStyle = this.frameStyle + priorityStyle.frameStyle
		newStyle.cornerStyle = this.cornerStyle + priorityStyle.cornerStyle
		newStyle.paddingStyle = this.paddingStyle + priorityStyle.paddingStyle
		// Each column merges with its own counterpart through ColumnStyle.overrideWith.
		newStyle.leftColumn = this.leftColumn.overrideWith(priorityStyle.leftColumn)
		newStyle.rightColumn = this.rightColumn.overrideWith(priorityStyle.rightColumn)
		// A non-null priority width wins; e.g. priority null and this "40%" give "40%".
		newStyle.leftColumnWidth = priorityStyle.leftColumnWidth ?: this.leftColumnWidth
		newStyle.rightColumnWidth = priorityStyle.rightColumnWidth ?: this.rightColumnWidth
		return newStyle
	}

}
