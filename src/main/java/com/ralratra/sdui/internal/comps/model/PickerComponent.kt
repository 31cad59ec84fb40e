/*
 * Models a single-choice picker whose title and options come from JSON. updateFromJson fills in
 * the title and options. onJsonBound and updateComponentValue turn the incoming value into a
 * JsonElement and look up its label among the current options. They then store a converted value
 * through setValue, which notifies the listener, and push the selection to the view if it exists.
 * Options must be parsed before a value is bound, or the label stays empty.
 */
package com.ralratra.sdui.internal.comps.model

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.ralratra.sdui.internal.comps.model.component.ComponentValueUpdater
import com.ralratra.sdui.internal.comps.model.component.Refreshable
import com.ralratra.sdui.internal.comps.model.component.ValueComponent
import com.ralratra.sdui.internal.comps.model.component.ValueComponent.ChangeListener
import com.ralratra.sdui.internal.comps.style.SelectionStyle
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.validation.BaseValidator
import com.ralratra.sdui.internal.comps.view.PCPickerView

class PickerComponent : ComponentModel<SelectionStyle, PCPickerView>(), ValueComponent<Any?>, ComponentValueUpdater, Refreshable {

    override var listener: ChangeListener? = null

    override var validators: ArrayList<BaseValidator> = ArrayList()

    lateinit var pcPickerView: PCPickerView

    override var style: SelectionStyle = SelectionStyle()

    override val layoutStyle: LayoutStyle
        get() = style.base.componentBorderStyle

    override val backgroundStyle: ShadowStyle
        get() = style.base.componentFrameStyle

    var title: String = ""
    private var hint: String = ""

    var options: ArrayList<PickerOption> = ArrayList()
    var selectedOption: PickerOption? = null

    override var value: Any? = null
        private set

    // ValueComponent
    private var required: Boolean = true

    override fun setRequired(set: Boolean) {
        required = set
    }

    override val isValid: Boolean
        get() = required


    override fun onJsonBound(json: JsonObject) {
        // Load the value if there is one
        if(json.has("value")) {
            val valueElement = json.get("value")
            updateComponentValue(valueElement)
        }
    }

    override fun updateFromJson(json: JsonObject) {
        // A missing title becomes empty. The options list is replaced as a whole, so an earlier
        // selection is not checked again against the new list.
        title = json.get("title")?.asString ?: ""
        options = parseOptions(json)
    }

    fun parseOptions(json: JsonObject) : ArrayList<PickerOption> {
        val result = ArrayList<PickerOption>()
        json.get("options")?.asJsonArray?.let { array ->
            for(item in array) {
                // An option with no label shows as empty text. An option with no value gets an
                // empty string element, so a bound value of "" matches it in findLabel.
                val label = if(item.asJsonObject.has("label")) item.asJsonObject.get("label")?.asString ?: "" else ""
                val value = if(item.asJsonObject.has("value")) item.asJsonObject.get("value") else JsonPrimitive("")

                result.add(PickerOption(label, value))
            }

        }
        return result
    }

    fun findLabel(valueJsonElement: JsonElement) : String {
        // Matching uses JsonElement equality, so the string "1" does not match an option whose
        // value is the number 1, and the label is empty. When options are duplicated, the first
        // equal one wins.
        return options.firstOrNull { it.value == valueJsonElement }?.label ?: ""
    }


    override fun prepare() {

    }

    override fun setValue(newValue: Any?) {
        value = newValue
        this.listener?.notifyChanged()
    }

    /**
     * A JSON null, and any type other than JsonElement, String or Number, is ignored and the
     * selection stays as it was. Strings and numbers are wrapped as JSON primitives first.
     */
    override fun updateComponentValue(newValue: Any?, updateView: Boolean) {
        var valueElement: JsonElement
        when (newValue) {
            is JsonElement -> {
                if (newValue.isJsonNull) return
                valueElement = newValue
            }
            is String -> {
                valueElement = JsonPrimitive(newValue)
            }
            is Number -> {
                valueElement = JsonPrimitive(newValue)
            }
            else -> {
                return
            }
        }

        // Set the label and the value
        val label = findLabel(valueElement)
        setValue(storedValue(valueElement))
        // selectedOption keeps the raw element, while value holds the converted form from
        // storedValue. For example, the string "7" gives a value of 7, but the option still holds
        // the string element.
        selectedOption = PickerOption(label, valueElement)

        // The isInitialized check lets a value be bound before createView without touching the
        // view.
        if (updateView && this::pcPickerView.isInitialized) {
            pcPickerView.selectOption(selectedOption)
        }

    }

    override fun createView(context: Context): PCPickerView {
        super.applyStyles()
        pcPickerView = PCPickerView(context as FragmentActivity, this)
        pcPickerView.applyStyle(style)
        return pcPickerView
    }

    // PickerOption
    // This class wraps an option in the picker component as a label/value pair
    data class PickerOption(val label: String, val value: JsonElement?) {
        override fun toString(): String {
            return label
        }
    }

    override fun refresh() {
        // Reads pcPickerView, which only createView sets.
        pcPickerView.clickInput()
    }

    companion object {
        /**
         * The value stored for an option's element, whether it is bound or picked. For example,
         * "12" is stored as 12 and the number 2.5 as 2.5, while "abc" throws and falls back to the
         * string "abc". An object or array stores its JSON text.
         */
        fun storedValue(element: JsonElement): Any = try {
            // The string "2.5" is not a JSON number, so asInt fails and it stays "2.5". A boolean
            // true likewise ends up as the string "true".
            if (!element.isJsonPrimitive) element.toString()
            else if (element.asJsonPrimitive.isNumber && element.asDouble % 1 != 0.0) element.asDouble else element.asInt
        } catch (e: NumberFormatException) {
            element.asString ?: ""
        }
    }
}
