/*
 * Builds a single-choice picker: a read-only text input showing the title and the current choice's
 * label, plus a bordered container holding one clickable row per option, each with a radio icon
 * and a label. applyStyle builds both parts, and its call to refreshOptions fills the rows.
 * Tapping a row calls selectOption, which records the value, reports it to the model, updates the
 * input's lower text and rebuilds every row so the icons match. Row look comes from
 * mPcStyleSingleSelect, set from the model, while applyStyle's argument only styles the input and
 * the container border.
 */
package com.ralratra.sdui.internal.comps.view

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import carbon.widget.LinearLayout
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.comps.model.SingleSelectComponent
import com.ralratra.sdui.internal.comps.model.TextInputComponent
import com.ralratra.sdui.internal.comps.style.OptionStyle
import com.ralratra.sdui.internal.ext.applyStroke
import com.ralratra.sdui.internal.ext.applyPadding
import com.ralratra.sdui.internal.ext.applyTextStyle
import com.ralratra.sdui.internal.ext.dpToPx
import com.ralratra.sdui.internal.ext.setTintColor
import com.ralratra.sdui.internal.ext.withGlide
import com.ralratra.sdui.internal.ui.cvv.CountTextView
import com.ralratra.sdui.internal.util.AppUtils

open class PactSingleSelectView(
    context: Context, pcSingleSelect: SingleSelectComponent? = null
) : LinearLayout(context),
    StyledLifecycleView<OptionStyle> {

    /**
     * Lazy, so the registry is created on the first read of lifecycleRegistry or lifecycle rather
     * than while the view is being constructed.
     */
    private val lifecycleRegistryLazy = lazy {
        LifecycleRegistry(this)
    }

    override val lifecycleRegistry: LifecycleRegistry by lifecycleRegistryLazy

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    private val model = pcSingleSelect
    var pcTextInputView: PCTextInputView? = null
    var bottomLinearLayout = LinearLayout(context)
    /**
     * With no model, the title, option list and style fall back to an empty string, an empty list
     * and a default OptionStyle.
     */
    private var title = (model?.title) ?: ""
    var mSelectables: ArrayList<SingleSelectComponent.Option> = (model?.options) ?: ArrayList()
    var mPcStyleSingleSelect: OptionStyle = (model?.style) ?: OptionStyle()
    /**
     * Falls back to a placeholder option when the model gives no selected option.
     */
    private var selectedOption: SingleSelectComponent.Option? =
        model?.selected ?: SingleSelectComponent.Option("", JsonObject())
    /**
     * selectedValue decides which row shows the selected icon, and value is what gets reported;
     * selectOption sets both to the same value.
     */
    private var selectedValue: JsonElement? = selectedOption?.value ?: JsonObject()
    private var value: JsonElement? = selectedOption?.value ?: JsonObject()
    /**
     * Read once in applyStyle. Later choices update the lower text directly in selectOption,
     * because selectedOption itself is never reassigned.
     */
    open val lowerTextValue: String
        get() = selectedOption?.label ?: ""

    /**
     * Hook for subclasses. The base view returns null, and applyStyle calls it without using the
     * result.
     */
    internal open fun getCounterView(): CountTextView? = null

    override fun applyStyle(pactComponentStyle: OptionStyle) {

        var jsonObject = JsonObject()
        jsonObject.addProperty("title", title)
        val stringValue = selectedOption?.label ?: ""
        jsonObject.addProperty("value", stringValue)
        jsonObject.addProperty("readOnly", true)
        val pcTextInputViewStyle = TextInputComponent()
        pcTextInputViewStyle.inputStyle = pactComponentStyle.labelStyle
        pcTextInputViewStyle.updateFromJson(jsonObject)
        pcTextInputView =
            pcTextInputViewStyle.createView(context)
        pcTextInputView?.setLowerText(lowerTextValue)
        addView(pcTextInputView)


        // The container must be replaced before refreshOptions runs, since rows go into whatever
        // this field holds and only this instance is added to the view.
        bottomLinearLayout =
            AppUtils.createMarginLayout(context, "0", "0", "0", "8")

        bottomLinearLayout.setOrientation(VERTICAL)
        val counterView = getCounterView()
        refreshOptions()
        addView(bottomLinearLayout)

        bottomLinearLayout.applyStroke(pactComponentStyle.optionBorder)
    }

    init {
        // Lets children draw outside this layout's bounds.
        clipChildren = false
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        orientation = VERTICAL
    }

    open fun refreshOptions() {
        // Clearing first lets repeated calls from selectOption rebuild the rows without
        // duplicating them.
        bottomLinearLayout.removeAllViews()
        for (selectable in mSelectables) {
            val option = selectable
            val vertical = LinearLayout(context)
            vertical.orientation = LinearLayout.HORIZONTAL
            vertical.gravity = Gravity.CENTER_VERTICAL

            val icon = ImageView(context)

            // Gson compares JsonElements by content. For example, if selectedValue is "b" and the
            // options hold "a" and "b", only the second row gets the selected icon.
            if (selectedValue == option.value) {

                // Tint is applied only when a color string is set.
                if (!TextUtils.isEmpty(mPcStyleSingleSelect.optionItem.iconColorSelected))
                    icon.setTintColor(
                        AppUtils.parseColorOrDefault(mPcStyleSingleSelect.optionItem.iconColorSelected, "")
                    )

                // The URL image replaces the bundled radio drawable once loaded. If withGlide
                // returns null, nothing is loaded into the icon.
                context.withGlide()?.load(mPcStyleSingleSelect.optionItem.iconUrlSelected)
                    ?.placeholder(R.drawable.icon_radio_on)?.into(icon)
            } else {

                if (!TextUtils.isEmpty(mPcStyleSingleSelect.optionItem.iconColorDeselected))
                    icon.setTintColor(
                        AppUtils.parseColorOrDefault(
                            mPcStyleSingleSelect.optionItem.iconColorDeselected
                        )
                    )

                context.withGlide()?.load(mPcStyleSingleSelect.optionItem.iconUrlDeselected)
                    ?.placeholder(R.drawable.icon_radio_off)?.into(icon)
            }

            val label = AppCompatTextView(context)

            // Long labels stay on one line and are cut off with an ellipsis at the end.
            label.setSingleLine()
            label.setEllipsize(TextUtils.TruncateAt.END)
            label.text = option.label

            label.applyTextStyle(mPcStyleSingleSelect.optionText)
            label.applyPadding(mPcStyleSingleSelect.optionInnerFrame)

            // The icon is a fixed 20dp square, centered in the row.
            val layoutParams = LinearLayout.LayoutParams(20.dpToPx(), 20.dpToPx())

            layoutParams.gravity = Gravity.CENTER
            vertical.addView(icon, layoutParams)
            vertical.addView(label)

            vertical.applyPadding(mPcStyleSingleSelect.optionPaddedFrame)

            // Each listener captures its own row's option.
            vertical.setOnClickListener { selectOption(option) }
            bottomLinearLayout.addView(vertical)
        }
    }


    fun selectOption(
        mOption: SingleSelectComponent.Option
    ) {
        // Stores the value, then reports it to the model as a string, or an empty one if the value
        // is null. Next it shows the label under the input, and last it rebuilds the rows so the
        // icons follow the new choice.
        value = mOption.value
        selectedValue = mOption.value
        model?.notifyValueChanged(value?.asString ?: "")
        pcTextInputView?.setLowerText(mOption.label)
        refreshOptions()
    }
}
