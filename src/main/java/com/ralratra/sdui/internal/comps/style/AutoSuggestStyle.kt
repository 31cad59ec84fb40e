/*
 * Holds the styling of an auto-suggest input, its suggestion options and its frame, filled from a
 * Gson JsonObject. parseJson sets the base values, parseModifier then layers the variant stored
 * under keys built from a modifier string, and overrideWith merges two instances into a new one
 * with the argument taking priority. The nested TextFieldStyle parses the same top-level object as
 * this class. copy calls copy on each nested unit style rather than sharing the reference.
 */
package com.ralratra.sdui.internal.comps.style

import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.concat
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.PaddingStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.style.unit.TextStyle

open class AutoSuggestStyle : AbstractStyle<AutoSuggestStyle>() {
	var listStyle: TextFieldStyle = TextFieldStyle()
	var title: String = ""
	var frameStyle: LayoutStyle = LayoutStyle()
	var cornerStyle: ShadowStyle = ShadowStyle()
	var paddingStyle: PaddingStyle = PaddingStyle()
	var optionTextStyle: TextStyle = TextStyle()
	var optionFrameStyle: PaddingStyle = PaddingStyle()
	var helperText: String = ""
	var placeholder: String = ""
	var placeholderColor: String = ""
	var maxSuggestionCount: Int = 10
	var threshold: Int = 0
	/**
	 * Read from the JSON key "debounce", not "debounceMillis"; 1000 is also the fallback when that
	 * key is absent.
	 */
	var debounceMillis: Int = 1000
	/**
	 * Nullable but starts as the empty string; parseJson sets "ui_25" when the key is absent, and
	 * overrideWith treats null and empty alike.
	 */
	var dividerLineColor: String? = ""


	override fun copy(): AutoSuggestStyle {
		val copy = AutoSuggestStyle()

		copy.listStyle = this.listStyle.copy()
		copy.frameStyle = this.frameStyle.copy()
		copy.cornerStyle = this.cornerStyle.copy()
		copy.paddingStyle = this.paddingStyle.copy()
		copy.optionTextStyle = this.optionTextStyle.copy()
		copy.optionFrameStyle = this.optionFrameStyle.copy()
		copy.title = this.title
		copy.helperText = this.helperText
		copy.placeholder = this.placeholder
		copy.placeholderColor = this.placeholderColor
		copy.maxSuggestionCount = this.maxSuggestionCount
		copy.threshold = this.threshold
		copy.debounceMillis = this.debounceMillis
		copy.dividerLineColor = this.dividerLineColor

		return copy
	}

	override fun parseJson(jsonObject: JsonObject) {
		listStyle.parseJson(jsonObject)
		// Padding and corners are both initialized from the one componentFrameStyle object; a
		// value that is present but not a JSON object, including a JSON null held as JsonNull,
		// makes the cast throw ClassCastException.
		if (jsonObject["componentFrameStyle"] != null) {
			val child = jsonObject["componentFrameStyle"] as JsonObject
			paddingStyle.init(child)
			cornerStyle.init(child)
		}
		if (jsonObject["optionTextStyle"] != null) {
			val child = jsonObject["optionTextStyle"] as JsonObject
			optionTextStyle.init(child)
		}
		if (jsonObject["optionFrameStyle"] != null) {
			val child = jsonObject["optionFrameStyle"] as JsonObject
			optionFrameStyle.init(child)
		}
		// Set after the init calls, so horizontal padding is always 12 after parseJson whatever
		// componentFrameStyle says.
		this.paddingStyle.paddingLeft = "12"
		this.paddingStyle.paddingRight = "12"

		// Each absent key resets its field to the default instead of keeping the current value.
		title = jsonObject["title"]?.asString ?: ""
		placeholder = jsonObject["placeholder"]?.asString ?: ""
		placeholderColor = jsonObject["placeholderColor"]?.asString ?: ""
		maxSuggestionCount = jsonObject["maxSuggestionCount"]?.asInt ?: 10
		threshold = jsonObject["threshold"]?.asInt ?: 0
		debounceMillis = jsonObject["debounce"]?.asInt ?: 1000
		dividerLineColor = jsonObject["dividerLineColor"]?.asString ?: "ui_25"
	}

	@Throws(IllegalAccessException::class, InstantiationException::class)
	override fun parseModifier(jsonObject: JsonObject, modifier: String) {
		listStyle.parseModifier(jsonObject, modifier)
		// frameStyle, paddingStyle and cornerStyle all read the same key built from
		// componentFrameStyle and the modifier; each result replaces the field.
		this.frameStyle = applyStyleModifier(frameStyle, jsonObject, "componentFrameStyle".concat(modifier), LayoutStyle::class.java)
		this.paddingStyle = applyStyleModifier(paddingStyle, jsonObject, "componentFrameStyle".concat(modifier), PaddingStyle::class.java)
		this.cornerStyle = applyStyleModifier(cornerStyle, jsonObject, "componentFrameStyle".concat(modifier), ShadowStyle::class.java)
		this.optionTextStyle = applyStyleModifier(optionTextStyle, jsonObject, "optionTextStyle".concat(modifier), TextStyle::class.java)
		this.optionFrameStyle = applyStyleModifier(optionFrameStyle, jsonObject, "optionFrameStyle".concat(modifier), PaddingStyle::class.java)

		// Square off the corners on the side where the suggestion list is attached
		if (modifier == ":withSuggestionListAtBottom") {
			// Done after the modifier merges so these zeros win over any corner radius the
			// modifier JSON supplies; only these two exact modifier strings trigger it.
			this.cornerStyle.cornerRadiusBottomLeft = "0"
			this.cornerStyle.cornerRadiusBottomRight = "0"
		}

		if (modifier == ":withSuggestionListAtTop") {
			this.cornerStyle.cornerRadiusTopLeft = "0"
			this.cornerStyle.cornerRadiusTopRight = "0"
		}
	}

	override fun overrideWith(priorityStyle: AutoSuggestStyle): AutoSuggestStyle {
		val newStyle = AutoSuggestStyle()
		newStyle.listStyle = this.listStyle.overrideWith(priorityStyle.listStyle)
		newStyle.frameStyle = this.frameStyle + priorityStyle.frameStyle
		newStyle.cornerStyle = this.cornerStyle + priorityStyle.cornerStyle
		newStyle.paddingStyle = this.paddingStyle + priorityStyle.paddingStyle
		newStyle.optionTextStyle = this.optionTextStyle + priorityStyle.optionTextStyle
		newStyle.optionFrameStyle = this.optionFrameStyle + priorityStyle.optionFrameStyle
		// Strings fall back to this only when the priority value is empty, e.g. priority title ""
		// and this title "City" give "City".
		newStyle.title = priorityStyle.title.ifEmpty { this.title }
		newStyle.helperText = priorityStyle.helperText.ifEmpty { this.helperText }
		newStyle.placeholder = priorityStyle.placeholder.ifEmpty { this.placeholder }
		newStyle.placeholderColor = priorityStyle.placeholderColor.ifEmpty { this.placeholderColor }
		// Numeric fields come only from priorityStyle even if it kept its defaults:
		// this.maxSuggestionCount 5 and an untouched priority 10 give 10.
		newStyle.maxSuggestionCount = priorityStyle.maxSuggestionCount
		newStyle.threshold = priorityStyle.threshold
		newStyle.debounceMillis = priorityStyle.debounceMillis
		// A null or empty priority color both fall back to this.dividerLineColor.
		newStyle.dividerLineColor = priorityStyle.dividerLineColor?.takeIf { it.isNotEmpty() } ?: this.dividerLineColor
		return newStyle
	}
}
