/*
 * Bottom dialog that shows a scrolling wheel of option labels and reports choices to a
 * SelectListener. newInstance sets the options, style, starting option and empty flag directly on
 * the instance. These must be set before the view is created, because createLayoutContentView
 * reads them to build the action bar and the wheel. Each wheel scroll reports the option at the
 * new index. The first action-bar callback reports the starting option again, or an empty label if
 * the picker began empty, then confirms and dismisses. The second callback calls onCancel and
 * dismisses.
 */
package com.ralratra.sdui.internal.ui.poc.bottompopup

import android.view.View
import com.google.gson.JsonElement
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.comps.model.PickerComponent
import com.ralratra.sdui.internal.comps.style.SelectionStyle
import com.ralratra.sdui.internal.ui.cvv.CusPickerActBar
import com.ralratra.sdui.internal.ui.poc.BasePickerFragment
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.internal.util.FontLoader
import com.weigan.loopview.LoopView
import com.weigan.loopview.OnItemSelectedListener
import kotlin.jvm.JvmStatic

class ScrollPickerFragment : BasePickerFragment() {

    interface SelectListener {
        /**
         * The empty default bodies mean implementers only have to provide onSelected.
         */
        fun onConfirm(){}

        fun onSelected(optionLabel: String? = null, optionValue: JsonElement? = null)

        fun onCancel(){}
    }

    lateinit var options: ArrayList<PickerComponent.PickerOption>
    lateinit var style: SelectionStyle

    lateinit var oriSelectedOption: PickerComponent.PickerOption
    /**
     * When true, the first action-bar callback reports an empty label and a null value instead of
     * oriSelectedOption.
     */
    var initEmpty = false
    /**
     * Sets the wheel's starting index through selectedIndex.
     */
    lateinit var selectedOption: PickerComponent.PickerOption
    private lateinit var list: ArrayList<String>

    private var listener: SelectListener? = null

    /**
     * Uses equals; gives -1 when selectedOption is not in options, and that value is passed to
     * setInitPosition.
     */
    val selectedIndex get() = options.indexOf(selectedOption)

    /**
     * Returns this so the call can be chained after newInstance.
     */
    fun setOnSelectChangedListener(onSelectChangedListener: SelectListener): ScrollPickerFragment {
        this.listener = onSelectChangedListener
        return this
    }


    override fun createLayoutContentView(): View {

        val inflater = layoutInflater
        val layoutView = inflater.inflate(R.layout.fragment_scroll_picker, linearLayout, false)
        bindActionBar(layoutView)
        bindLoopView(layoutView)
        return layoutView
    }



    fun bindActionBar(pickerLayout: View?){

        val actionBar = pickerLayout?.findViewById<CusPickerActBar>(R.id.picker_action_bar)
        actionBar?.apply {
            // apply returns the same nullable bar, so both steps are skipped when the layout has
            // no picker_action_bar view.
            keyboardButtonTextStyle = style.keyboardButtonTextStyle
        }
            ?.setButtons(AppUtils.helpers.getString(R.string.label_general_cancel), AppUtils.helpers.getString(R.string.label_general_done), {

                if (initEmpty)
                    listener?.onSelected("", null)
                else
                    listener?.onSelected(oriSelectedOption.label, oriSelectedOption.value)

                listener?.onConfirm()
                dismiss()
            }, {
                listener?.onCancel()
                dismiss()
            })
    }

    fun bindLoopView(pickerLayout: View?){
        val loopView = pickerLayout?.findViewById<LoopView>(R.id.loop_view)

        // Labels keep the order of options, so a wheel index maps straight back to options[index].
        list = arrayListOf()

        options.forEach {
            list.add(it.label)
        }


        val optionFontSize =  style.optionTextStyle.fontSize
        val optionFontStyle =  style.optionTextStyle.fontStyle
        val optionFontFamily =  style.optionTextStyle.fontFamily
        val optionFontWeight =  style.optionTextStyle.fontWeight
        val optionColor =  style.optionTextStyle.color
        val alignment =  style.optionTextStyle.textAlign

        val placeholderColor =  style.optionPlaceholderTextStyle.color


        loopView?.apply {
            // Each missing style value falls back to a default before the typeface is loaded.
            setTypeface(FontLoader.loadTypeface(
                fontFamilyInput = optionFontFamily ?: "SF Pro",
                fontStyleInput = optionFontStyle ?: "normal",
                fontWeightInput = optionFontWeight ?: "regular",
                context = requireActivity()

                ))
            setTextSize(AppUtils.helpers.parseFontSize(optionFontSize ?: "16"))
            // Centre text uses the option colour, outer rows use the placeholder colour, each with
            // its own fallback.
            setCenterTextColor(AppUtils.helpers.parseColorOrDefault(optionColor ?: "ui_80"))
            setOuterTextColor(AppUtils.helpers.parseColorOrDefault(placeholderColor ?: "ui_40"))
            setDividerColor(AppUtils.helpers.parseColorOrDefault("ui_40"))

            setListener(createItemSelectedListener())

            setItems(list)

            setInitPosition(selectedIndex)
        }
    }

    fun createItemSelectedListener(): OnItemSelectedListener {
        return OnItemSelectedListener { index ->
            listener!!.onSelected(options[index].label, options[index].value)
        }
    }


    companion object FACTORY {
        @JvmStatic
        fun newInstance(selectedOption: PickerComponent.PickerOption, options: ArrayList<PickerComponent.PickerOption>, pactComponentStyle: SelectionStyle, isInitEmpty: Boolean) : ScrollPickerFragment {
            return ScrollPickerFragment().apply {
                // Both fields start as the same option.
                oriSelectedOption = selectedOption
                this.selectedOption = selectedOption
                this.options = options
                style = pactComponentStyle
                initEmpty = isInitEmpty
            }
        }
    }


}
