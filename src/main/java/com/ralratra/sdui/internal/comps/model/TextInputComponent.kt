/*
 * Models a text input field: it parses title, value, read-only state, accessory and placeholder
 * from JSON, loads length and regex rules from validator metadata, and builds and restyles a
 * PCTextInputView. The entered value lives in inputValue, with empty strings stored as null, and
 * every setValue notifies the change listener. Style is held in inputStyle, which backs style,
 * layoutStyle and backgroundStyle, so applyStyles must run before the view gets the style. The
 * enabled state and a JSON-bound value both reach an existing view directly.
 */
package com.ralratra.sdui.internal.comps.model

import android.content.Context
import carbon.widget.LinearLayout
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.component.ComponentValueUpdater
import com.ralratra.sdui.internal.comps.model.component.Refreshable
import com.ralratra.sdui.internal.comps.model.component.Toggleable
import com.ralratra.sdui.internal.comps.model.component.ValueComponent
import com.ralratra.sdui.internal.comps.model.component.ValueComponent.ChangeListener
import com.ralratra.sdui.internal.comps.style.TextFieldStyle
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.style.unit.TextStyle
import com.ralratra.sdui.internal.comps.validation.BaseValidator
import com.ralratra.sdui.internal.comps.view.PCTextInputView

open class TextInputComponent : ComponentModel<TextFieldStyle, PCTextInputView>(), ValueComponent<String?>, Toggleable, ComponentValueUpdater,
    Refreshable {

    /**
     * The mutable style for the text input component.
     *
     * This style object contains all the styling properties for the text input component.
     */
    open var inputStyle: TextFieldStyle = TextFieldStyle()
    /**
     * These getters read from inputStyle, so replacing the style also changes layoutStyle and
     * backgroundStyle.
     */
    override var style: TextFieldStyle
        get() = inputStyle
        set(value) { inputStyle = value }

    override val layoutStyle: LayoutStyle
        get() = inputStyle.componentBorderStyle

    override val backgroundStyle: ShadowStyle
        get() = inputStyle.componentFrameStyle

    /**
     * The reference to the PCTextInputView.
     */
    var textInputView: PCTextInputView? = null

    var title: String = ""
    var textValue: String = ""
    var readOnly = false
    var textAccessory: Boolean = false
    var accessoryText: String = ""
    var accessoryTextStyle: TextStyle = TextStyle()
    var iconAccessory: Boolean = false
    var accessoryIconUrl: String = ""
    var accessoryIconColor : String = "black"
    var minLength: Int? = null
    var maxLength: Int? = null
    var placeholder: String = ""
    var regex: String = ""
    var errorMessage: String = "Error on the input value"
    var inputValue: String? = null
    override var validators: ArrayList<BaseValidator> = ArrayList()
    /**
     * Open so subclasses can read their text from another JSON key in updateFromJson; onJsonBound
     * still reads the literal "value" key.
     */
    open val valueKey = "value"
    override var listener: ChangeListener? = null
    /**
     * Validity is the flag set by setRequired, not the result of the loaded validators.
     */
    override val isValid: Boolean
        get() = validated
    var validated = true
        set(value) { field = value }
    override val value: String?
        get() = inputValue
    override val rawValue: Any?
        get() = value
    private var enabledFlag: Boolean = true
    override fun isEnabled(): Boolean = enabledFlag
    /**
     * The flag is stored first and updateEnabledState called; restyling happens only once a view
     * exists, so calls before createView just record the state.
     */
    override fun setEnabled(enabled: Boolean) {
            enabledFlag = enabled
            updateEnabledState(enabled)

            textInputView?.also {
                applyStyles()
                it.applyStyle(inputStyle)
            }
        }
    override fun refresh() {
        textInputView?.requestFocusAndShowKeyboard()
    }


    /**
     * Missing keys reset title, text and readOnly to their defaults, so each call overwrites
     * earlier values rather than merging them.
     */
    override fun updateFromJson(obj: JsonObject) {
        title = obj.get("title")?.asString ?: ""
        textValue = obj.get(valueKey)?.asString ?: ""
        readOnly = obj.get("readOnly")?.asBoolean ?: false

        // Parse accessory configuration
        val accessoryObj = obj.get("accessory")
        if (accessoryObj != null && accessoryObj.isJsonObject) {
            val accessoryJson = obj.get("accessory").asJsonObject
            // A missing accessoryType counts as NONE, so any accessory object makes the field
            // read-only; an unknown type string leaves all three flags as they were.
            val accessoryType = accessoryJson.get("accessoryType")?.asString ?: ContentKind.NONE.value

            when(accessoryType){
                ContentKind.NONE.value -> {
                    readOnly = true
                    textAccessory = false
                    iconAccessory = false
                }
                ContentKind.TEXT.value -> {
                    readOnly = true
                    textAccessory = true
                    iconAccessory = false
                    accessoryText = accessoryJson.get("accessoryText")?.asString ?: ""

                    //----------------Apply text accessory style
                    //---Check if custom style is used for the accessory text
                    if(accessoryJson.get("accessoryTextStyle") != null){
                        // The existing accessoryTextStyle instance is initialised in place; a
                        // non-object value here fails the cast with ClassCastException.
                        accessoryTextStyle.init(accessoryJson.get("accessoryTextStyle") as JsonObject)
                    }
                }
                ContentKind.ICON.value -> {
                    readOnly = true
                    textAccessory = false
                    iconAccessory = true
                    accessoryIconUrl = accessoryJson.get("accessoryIconUrl")?.asString ?: ""
                    accessoryIconColor = accessoryJson.get("accessoryIconColor")?.asString ?: "black"
                }
            }
        }

        placeholder = obj.get("placeholder")?.asString ?: ""

    }

    override fun setRequired(required: Boolean) {
        this.validated = required
    }

    override fun setValue(value: String?) {
        // Example: setValue("") stores null, so value and rawValue become null; the listener is
        // notified on every call, even when the value is unchanged.
        this.inputValue = if (value == "") null else value
        listener?.notifyChanged()
    }
    override fun prepare() {

    }

    /**
     * Base validators load first; the metadata lookups treat "" as absent, so a minLength of "5"
     * becomes 5, no entry gives null, and a non-numeric string throws NumberFormatException from
     * toInt.
     */
    override fun loadValidators(array: JsonArray?) {
        super.loadValidators(array)
        (this as? TextInputComponent)?.let { textComp ->
            textComp.regex = findMetadataField(array, "regex")
            val minLengthStr = findMetadataField(array, "minLength")
            textComp.minLength = if (minLengthStr != "") minLengthStr.toInt() else null
            val maxLengthStr = findMetadataField(array, "maxLength")
            textComp.maxLength = if (maxLengthStr != "") maxLengthStr.toInt() else null
            textComp.errorMessage = findErrorMessageForField(array, "regex")
        }
    }

    override fun onJsonBound(raw: JsonObject) {
        // JSON null or a missing value is skipped, leaving the current text as it is.
        if (raw.has("value") && !raw.get("value").isJsonNull) {
            updateComponentValue(raw.get("value").asString)
        }
    }

    /** Required by [ComponentValueUpdater]. Sets the loaded value when JSON specifies it. */
    override fun updateComponentValue(value: Any?, updateView: Boolean) {
        // Non-string values are ignored. textValue keeps the raw string while setValue maps "" to
        // null and notifies the listener; the view's lower text changes only when updateView is
        // true and a view exists.
        if (value !is String) return
        textValue = value
        setValue(value)
        if (updateView) {
            textInputView?.setLowerText(value)
        }
    }

    override fun createView(context: Context): PCTextInputView {
        // Styles are applied before the view is built, so both the constructor and applyStyle see
        // the resolved inputStyle.
        applyStyles()
        textInputView = PCTextInputView(context, this)
        textInputView!!.applyStyle(inputStyle)

        // Same fallback as other components: zero width with wrap-content height when the view has
        // no LinearLayout params, with width set by applyWidthWeight.
        val layoutParams = textInputView!!.layoutParams as LinearLayout.LayoutParams?
            ?: LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)

        applyWidthWeight(layoutStyle, layoutParams)

        return textInputView!!
    }
}
