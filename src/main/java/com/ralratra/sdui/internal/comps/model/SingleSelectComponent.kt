package com.ralratra.sdui.internal.comps.model

import android.content.Context
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.ralratra.sdui.internal.comps.model.component.ComponentValueUpdater
import com.ralratra.sdui.internal.comps.model.component.ValueComponent
import com.ralratra.sdui.internal.comps.style.OptionStyle
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.validation.BaseValidator
import com.ralratra.sdui.internal.comps.view.PactSingleSelectView

/**
 * SingleSelect: a title, a list of options and the value of the chosen one. MultiSelect extends it.
 */
open class SingleSelectComponent : ComponentModel<OptionStyle, PactSingleSelectView>(),
    ValueComponent<Any?>, ComponentValueUpdater {

    override var style: OptionStyle = OptionStyle()

    override var listener: ValueComponent.ChangeListener? = null

    override var validators: ArrayList<BaseValidator> = ArrayList()

    /** Backs [value]; subclasses keep their own form of the value here. */
    protected var currentValue: Any? = null

    override val value: Any?
        get() = currentValue

    private var required = true

    var title: String = ""

    var options: ArrayList<Option> = ArrayList()

    /** The chosen option; null until a value is bound or picked. */
    var selected: Option? = null

    override val layoutStyle: LayoutStyle
        get() = style.labelStyle.componentBorderStyle

    override val backgroundStyle: ShadowStyle
        get() = style.labelStyle.componentFrameStyle

    override val isValid: Boolean
        get() = required

    override fun setRequired(set: Boolean) {
        required = set
    }

    override fun setValue(value: Any?) {
        currentValue = value
        listener?.notifyChanged()
    }

    override fun updateFromJson(jsonObject: JsonObject) {
        title = jsonObject.get("title")?.asString ?: ""
        options.clear()
        jsonObject.get("options")?.takeIf { it.isJsonArray }?.asJsonArray?.forEach { item ->
            if (!item.isJsonObject) return@forEach
            // A missing label becomes "" and a missing value an empty JSON string.
            val label = item.asJsonObject.get("label")?.asString ?: ""
            val optionValue = item.asJsonObject.get("value") ?: JsonPrimitive("")
            options.add(Option(label, optionValue))
        }
    }

    override fun onJsonBound(jsonObject: JsonObject) {
        if (jsonObject.has("value") && jsonObject.get("value").isJsonPrimitive) {
            updateComponentValue(jsonObject.get("value"))
        }
    }

    /**
     * Accepts a JSON primitive, a String or a Number; anything else leaves the value as it is.
     */
    override fun updateComponentValue(newValue: Any?, updateView: Boolean) {
        val element = when (newValue) {
            is JsonElement -> newValue
            is String -> JsonPrimitive(newValue)
            is Number -> JsonPrimitive(newValue)
            else -> return
        }
        notifyValueChanged(element.asString)
    }

    /**
     * Called when an option is picked: the option's value string becomes the value.
     */
    fun notifyValueChanged(value: String) {
        selected = options.firstOrNull { it.value.isJsonPrimitive && it.value.asString == value }
            ?: Option("", JsonPrimitive(value))
        setValue(value)
    }

    /** The label of the first option holding this value, or "" when none does. */
    fun findLabel(valueJsonElement: JsonElement): String {
        return options.firstOrNull { it.value == valueJsonElement }?.label ?: ""
    }

    override fun createView(context: Context): PactSingleSelectView {
        applyStyles()
        val view = PactSingleSelectView(context, this)
        view.applyStyle(style)
        return view
    }

    data class Option(val label: String, val value: JsonElement)
}
