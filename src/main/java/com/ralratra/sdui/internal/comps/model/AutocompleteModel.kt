package com.ralratra.sdui.internal.comps.model

import android.content.Context
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.component.Refreshable
import com.ralratra.sdui.internal.comps.model.component.ValueComponent
import com.ralratra.sdui.internal.comps.style.AutoSuggestStyle
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.validation.BaseValidator
import com.ralratra.sdui.internal.comps.view.atc.PCAutocompleteView
import com.ralratra.sdui.internal.comps.view.atc.PCAutocompleteViewModel
import com.ralratra.sdui.internal.util.AppUtils

/**
 * Autocomplete: the user types, the view asks the backend for suggestions, and the picked
 * suggestion's model becomes the value.
 */
internal class AutocompleteModel : ComponentModel<AutoSuggestStyle, PCAutocompleteView>(), ValueComponent<Any?>,
    Refreshable {

    override var style: AutoSuggestStyle = AutoSuggestStyle()

    override var listener: ValueComponent.ChangeListener? = null

    override var validators: ArrayList<BaseValidator> = ArrayList()

    /** The picked suggestion's model; null until one is picked or bound, and after any edit. */
    override var value: Any? = null
        private set

    private var required = true

    /** The text the field starts with: the label of the bound value. */
    var initialText: String = ""

    /** Whether the field offers its clear icon ("isSuggestionsEnabled" parameter). */
    var isSuggestionsEnabled: Boolean = true

    private var autocompleteView: PCAutocompleteView? = null

    override val layoutStyle: LayoutStyle
        get() = style.frameStyle

    override val backgroundStyle: ShadowStyle
        get() = style.cornerStyle

    override val isValid: Boolean
        get() = required

    override fun setRequired(set: Boolean) {
        required = set
    }

    override fun setValue(value: Any?) {
        this.value = value
        listener?.notifyChanged()
    }

    override fun updateFromJson(jsonObject: JsonObject) {
        isSuggestionsEnabled = jsonObject.get("isSuggestionsEnabled")?.asBoolean ?: true
    }

    /**
     * A bound "value" is a suggestion as the backend sends it ({ "label", "value" }): its label is
     * shown and its value becomes the component's value.
     */
    override fun onJsonBound(jsonObject: JsonObject) {
        val valueJson = jsonObject.get("value")?.takeIf { it.isJsonObject } ?: return
        val option = AppUtils.gson.fromJson(valueJson, PCAutocompleteViewModel::class.java)
        initialText = option.label
        value = option.value
    }

    override fun refresh() {
        // Does nothing until createView has built the view.
        autocompleteView?.focusAndShowDropDown()
    }

    override fun createView(context: Context): PCAutocompleteView {
        applyStyles()
        val view = PCAutocompleteView(context, this)
        autocompleteView = view
        view.applyStyle(style)
        return view
    }
}
