/*
 * Keeps the selected strings of a multi-select component together with a list of Option entries,
 * each pairing a value with the label found for it. Values arrive either from the bound JSON in
 * onJsonBound, which appends to the list, or from updateComponentValue, which replaces both lists
 * and then goes through setValue to notify the listener. The view made by createView is kept so
 * later updates can refresh its lower text and options. loadValidators fills the count limits and
 * the MultiSelect error message from the validator array.
 */
package com.ralratra.sdui.internal.comps.model

import android.content.Context
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.ralratra.sdui.internal.comps.model.component.ValueComponent
import com.ralratra.sdui.internal.comps.validation.BaseValidator
import com.ralratra.sdui.internal.comps.view.PCMultiSelectView

internal class MultiSelectModel : SingleSelectComponent() {
    private var pcMultiSelectView: PCMultiSelectView? = null
    /**
     * Rebuilt from scratch by updateComponentValue, but onJsonBound only appends to it.
     */
    var options2 = arrayListOf<Option>()
    private var enabled=true
    var multiSelect:String ="" // error message of the "MultiSelect" validator category
    /**
     * Both limits stay null when the validator metadata field comes back as an empty string.
     */
    var maxCount : Int? = null
    var minCount : Int? = null

    override val isValid: Boolean
        get() = enabled
    /**
     * Only this path notifies the listener; onJsonBound writes currentValue directly and raises no
     * change.
     */
    override fun setValue(value: Any?) {
        this.currentValue=value
        listener?.notifyChanged()
    }
    override val rawValue: Any?
        // Gives the number of selected entries rather than the entries themselves; a selection of
        // ["a", "b"] gives 2. Before anything is bound or picked there is no count.
        get() = (value as ArrayList<String>?)?.size
    override fun setRequired(isRequired: Boolean) {
        this.enabled=isRequired
    }

    override fun updateComponentValue(newValue: Any?, updateView: Boolean) {
        // A JsonArray is used as given, an ArrayList is converted below, and any other input
        // returns early with value and options untouched.
        var options =  if (newValue is JsonArray) newValue else if (newValue is ArrayList<*>) JsonArray() else return
        if (newValue is ArrayList<*>){
            val array= JsonArray()
            // Non-string items are dropped, so the list ["a", 3, "b"] becomes the JSON array ["a",
            // "b"].
            for (item in newValue){
                if (item is String)
                    array.add(JsonPrimitive(item))
            }
            options =array
        }
        val arrayList=arrayListOf<String>()
        // Cleared first so the options mirror only the new values rather than adding to earlier
        // ones.
        options2.clear()
        for (option in options){
            arrayList.add(option.asString)
            val label = findLabel(option)
            options2.add(Option(label, option))
        }
        setValue(arrayList)
        // Nothing is refreshed until createView has run, because pcMultiSelectView is still null
        // before that.
        if (updateView){
            pcMultiSelectView?.apply {
                this.pcTextInputView?.setLowerText(this.lowerTextValue)
                this.refreshOptions()
            }
        }
    }

    override fun createView(context: Context): PCMultiSelectView {
        applyStyles()
        pcMultiSelectView = PCMultiSelectView(context, this)
        pcMultiSelectView!!.applyStyle(style)
        return pcMultiSelectView!!
    }

    /**
     * Appends to the current selection and options instead of replacing them, so binding twice
     * repeats entries.
     */
    override fun onJsonBound(jsonObject: JsonObject) {
        if (jsonObject.has("value") && jsonObject.get("value").isJsonArray()) {
            val array = jsonObject.get("value").getAsJsonArray()
            // The list is created here the first time, so the values below have somewhere to go.
            if (this.value == null) this.currentValue = arrayListOf<String>()
            run {
                var element = array.iterator()
                while (element.hasNext()) {
                    val jsonElement = element.next()
                    (this.value as ArrayList<String>).add(jsonElement.asString)
                    val label = findLabel(jsonElement)
                    options2.add(Option(label, jsonElement))
                }
            }
        }
    }

    override fun loadValidators(validators: JsonArray?) {
        super.loadValidators(validators)
        // A numeric string such as "2" becomes 2; an empty field gives null, and a non-numeric one
        // makes toInt throw.
        this.minCount=findMetadataField(validators,"minCount").takeIf {
            it!=""
        }?.toInt()
        this.maxCount=findMetadataField(validators,"maxCount").takeIf {
            it!=""
        }?.toInt()
        this.multiSelect=findErrorMessageByCategory(validators,"MultiSelect")
    }
}
