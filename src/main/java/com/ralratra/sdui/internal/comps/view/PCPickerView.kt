package com.ralratra.sdui.internal.comps.view

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import carbon.widget.LinearLayout
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.PickerComponent
import com.ralratra.sdui.internal.comps.model.PickerComponent.PickerOption
import com.ralratra.sdui.internal.comps.model.TextInputComponent
import com.ralratra.sdui.internal.comps.model.component.Refreshable
import com.ralratra.sdui.internal.comps.style.SelectionStyle
import com.ralratra.sdui.internal.ext.asFragmentActivity
import com.ralratra.sdui.internal.ui.poc.bottompopup.ScrollPickerFragment

/**
 * A dropdown-like input field for selecting a single value from a list.
 *
 * [PCPickerView] provides a text-field trigger that opens a bottom popup
 * via [ScrollPickerFragment] when tapped. The picker presents a list
 * of [PickerOption] items. On selection, the chosen value is written back
 * to the picker model.
 *
 * Implements [StyledLifecycleView] so styles can be applied and the popup is
 * dismissed on lifecycle stop.
 */
class PCPickerView(context: FragmentActivity, pcPicker: PickerComponent? = null) : LinearLayout(context), StyledLifecycleView<SelectionStyle> {

    // Create the lifecycleRegistry
    override val lifecycleRegistry = LifecycleRegistry(this)

    // Override the lifecycle property
    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    private val model = pcPicker
    private var title : String = pcPicker?.title ?: ""
    /**
     * An empty label with an empty JsonObject value counts as "nothing selected" in the click
     * check in applyStyle.
     */
    private var selectedOption: PickerOption = pcPicker?.selectedOption ?: PickerOption("", JsonObject())
    private var options = pcPicker?.options ?: ArrayList()
    private var hint: String? = null
    private var inputView: PCTextInputView? = null
    private var popup: ScrollPickerFragment? = null

    init   {
        clipChildren = false
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        orientation = VERTICAL
    }

    /**
     * Dismissing also drops the reference, so the next tap after a restart builds a new popup.
     */
    override fun onStop(owner: LifecycleOwner) {
        dismissPopup()
    }

    /**
     * Apply a [SelectionStyle] that configures how the text-input trigger looks.
     */
    override fun applyStyle(style: SelectionStyle) {
        val textInputJsonObject = JsonObject()
        textInputJsonObject.addProperty("title", title)
        textInputJsonObject.addProperty("value", selectedOption.label)
        textInputJsonObject.addProperty("readOnly", true)

        val textInputComponentModel = TextInputComponent()
        textInputComponentModel.inputStyle = style.base
        textInputComponentModel.updateFromJson(textInputJsonObject)
        val textInputView = textInputComponentModel.createView(context)
        inputView = textInputView

        var isInitEmpty = false

        val activity = context.asFragmentActivity()
        if (activity != null) {
            textInputView.setOnClickListener {
                // With nothing selected (empty label, and a value that is null or an object with
                // no keys), a tap first selects options[0] and writes it to the model. The popup
                // then opens in its initial-empty state.
                isInitEmpty = if (selectedOption.label.isEmpty() && selectedOption.value.let { it == null || (it.isJsonObject && it.asJsonObject.keySet().isEmpty()) } && options.isNotEmpty()) {
                    selectOption(options[0])
                    true
                } else {
                    false
                }
                // dismissPopup always clears popup, so the null check below always passes. Every
                // tap builds a new fragment from the current selection and options.
                dismissPopup()
                if (popup == null) {
                    showPicker(style, isInitEmpty, model)
                }
                val tag = TAG
                popup?.show(activity.supportFragmentManager, tag)
            }

            // The trigger is added only when the context resolves to a FragmentActivity. Otherwise
            // nothing is shown.
            addView(textInputView)
        }
    }

    /**
     * Create the [ScrollPickerFragment] with the current selection, options, style, and initialisation state.
     */
    private fun showPicker(style: SelectionStyle, isInitEmpty: Boolean, pcPicker: PickerComponent?) {
        popup = ScrollPickerFragment.FACTORY.newInstance(selectedOption, options, style, isInitEmpty)
            .setOnSelectChangedListener(object : ScrollPickerFragment.SelectListener {
                override fun onSelected(label: String?, value: JsonElement?) {
                    this@PCPickerView.selectOption(PickerOption(label ?: "", value))
                }

                override fun onConfirm() {
                    dismissPopup()
                }

                override fun onCancel() {
                    // Each onSelected call has already written its option to the model. Cancel
                    // does not restore the earlier value. It asks a Refreshable parent to refresh,
                    // then closes.
                    val parent = pcPicker?.parent
                    if (parent is Refreshable) {
                        (parent as Refreshable).refresh()
                    }
                    dismissPopup()
                }
            })
    }

    /**
     * Record the user's selection, update the displayed label, and write the
     * underlying value back to the Pact component.
     */
    fun selectOption(option: PickerOption?) {
        if (option == null) return

        selectedOption = option
        inputView?.setLowerText(option.label)

        // update component data, as the model stores a bound value. A null value stores null.
        model?.setValue(option.value?.takeUnless { it.isJsonNull }?.let { PickerComponent.storedValue(it) })
    }

    /**
     * Programmatically open the picker popup by clicking the underlying text
     * input.
     */
    fun clickInput() {
        // Does nothing until applyStyle has created inputView.
        inputView?.performClick()
    }

    /**
     * Dismiss and release the [popup] reference.
     */
    private fun dismissPopup() {
        if(popup != null){
            popup?.dismiss()
            popup = null
        }
    }

    companion object {
        private const val TAG = "PCPickerView"
    }
}
