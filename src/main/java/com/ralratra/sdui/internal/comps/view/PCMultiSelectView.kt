/*
 * Shows a list of options that can each be toggled on or off, keeps the picked ones in
 * selectedOptions and writes their values back into the MultiSelectModel as a list of strings.
 * Each tap goes through onOptionClicked, which updates the list, pushes the values to the model,
 * sets the joined labels as the lower text of pcTextInputView, rebuilds every row through
 * refreshOptions and refreshes the counter. The counter view is created by getCounterView, so that
 * call must come before refreshOptions, onOptionClicked or applyStyle use counterView.
 */
package com.ralratra.sdui.internal.comps.view

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleRegistry
import carbon.widget.LinearLayout
import com.google.gson.JsonArray
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.AppContextHolder
import com.ralratra.sdui.internal.comps.model.MultiSelectModel
import com.ralratra.sdui.internal.comps.model.SingleSelectComponent
import com.ralratra.sdui.internal.comps.style.OptionStyle
import com.ralratra.sdui.internal.ext.applyLinearStyle
import com.ralratra.sdui.internal.ext.applyPadding
import com.ralratra.sdui.internal.ext.applyTextStyle
import com.ralratra.sdui.internal.ext.setTintColor
import com.ralratra.sdui.internal.ext.withGlide
import com.ralratra.sdui.internal.ui.cvv.CountTextView
import com.ralratra.sdui.internal.util.AppUtils

/**
 * Multi-select variant of PactSingleSelectView. pcMultiSelect must be non-null, because init dereferences it
 * with !!.
 */
internal class PCMultiSelectView(
  context: Context,
  var pcMultiSelect: MultiSelectModel? = null
) : PactSingleSelectView(context, pcMultiSelect) {

  /**
   * Starts as the model's options2, so options picked before the view is built show as selected;
   * toggles add to and remove from this list.
   */
  var selectedOptions: ArrayList<SingleSelectComponent.Option>
  /**
   * Falls back to 0 when the model gives no minimum, and is read only when the counter text is
   * set.
   */
  val minCount: Int
  /**
   * Falls back to the number of options when the model gives no maximum, e.g. 5 options and no
   * maxCount give a counter of "0/5".
   */
  val maxCount: Int
  /**
   * Set only by getCounterView; reading it before that throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var counterView: CountTextView
  override val lifecycleRegistry = LifecycleRegistry(this)

  init {
    selectedOptions = pcMultiSelect!!.options2
    minCount = pcMultiSelect!!.minCount ?: 0
    maxCount = pcMultiSelect!!.maxCount ?: pcMultiSelect!!.options.size
  }

  /**
   * Builds a counter that starts at "0/maxCount" and keeps it, so later refreshes update and
   * re-add this same instance.
   */
  override fun getCounterView(): CountTextView {
    val ret = CountTextView(context, "0/$maxCount")
    counterView = ret
    return ret
  }

  /**
   * Every read also pushes the current selection values into the model, not only builds the
   * display text.
   */
  override val lowerTextValue: String get() {
    var textToDisplay = ""
    val optionsSelectedValues = mutableListOf<String>()
    val jsonArray = JsonArray()
    for (option in selectedOptions) {
      textToDisplay = textToDisplay + option.label + ", "
      optionsSelectedValues.add(option.value.asString)
      jsonArray.add(option.value)
    }
    // Each JSON value is turned into its string form before the list is stored in the model.
    val jsonList = mutableListOf<String>()
    val iterator = jsonArray.iterator()
    while (iterator.hasNext()) {
      val jsonElement = iterator.next()
      jsonList.add(jsonElement.asString)
    }
    pcMultiSelect!!.setValue(jsonList)
    if (textToDisplay.isNotEmpty())
      // Cuts the trailing separator, e.g. labels "Red" and "Blue" build "Red, Blue, ", and cutting
      // at the last ", " gives "Red, Blue"; with nothing selected the result stays "".
      textToDisplay = textToDisplay.substring(0, textToDisplay.lastIndexOf(", "))
    return textToDisplay
  }

  override fun refreshOptions() {
    // Clearing first lets each call rebuild all rows from the current selection, so a tap's new
    // state is drawn without tracking old rows.
    bottomLinearLayout.removeAllViews()
    for (option in mSelectables) {
      val optionContainerLinearLayout = LinearLayout(context).apply {
        setOrientation(android.widget.LinearLayout.HORIZONTAL)
        setGravity(Gravity.CENTER_VERTICAL)
      }
      val optionRadioImageView = ImageView(context)
      // Selected rows load the selected icon URL with icon_radio_on as placeholder, other rows the
      // deselected URL with icon_radio_off; a tint is applied only when a colour string is given.
      if (selectedOptions.contains(option)) {
        if (!TextUtils.isEmpty(mPcStyleSingleSelect.optionItem.iconColorSelected))
          optionRadioImageView.setTintColor(
            AppUtils.parseColorOrDefault(mPcStyleSingleSelect.optionItem.iconColorSelected, ""))
        context.withGlide()
          ?.load(mPcStyleSingleSelect.optionItem.iconUrlSelected)
          ?.placeholder(R.drawable.icon_radio_on)
          ?.into(optionRadioImageView)
      } else {
        if (!TextUtils.isEmpty(mPcStyleSingleSelect.optionItem.iconColorDeselected))
          optionRadioImageView.setTintColor(
            AppUtils.parseColorOrDefault(mPcStyleSingleSelect.optionItem.iconColorDeselected))
        context.withGlide()
          ?.load(mPcStyleSingleSelect.optionItem.iconUrlDeselected)
          ?.placeholder(R.drawable.icon_radio_off)
          ?.into(optionRadioImageView)
      }
      val optionTextView = AppCompatTextView(context).apply {
        setSingleLine(true)
        ellipsize = TextUtils.TruncateAt.END
        text = option.label
        applyTextStyle(mPcStyleSingleSelect.optionText)
        applyPadding(mPcStyleSingleSelect.optionInnerFrame)
      }
      // The icon goes first and the label second, forming one horizontal row.
      optionContainerLinearLayout.addView(optionRadioImageView, 0)
      optionContainerLinearLayout.addView(optionTextView, 1)
      applyLinearStyle(optionContainerLinearLayout, mPcStyleSingleSelect.optionPaddedFrame)
      // The listener captures this row's option, so each row toggles only its own entry.
      optionContainerLinearLayout.setOnClickListener {
        onOptionClicked(option)
      }
      bottomLinearLayout.addView(optionContainerLinearLayout)
    }
    // The counter is re-added after the rows because removeAllViews also took it out, which keeps
    // it below the last option.
    bottomLinearLayout.addView(counterView)
  }

  private fun onOptionClicked(option: SingleSelectComponent.Option) {
    // Tapping toggles the option. Removal is never limited, and adding is blocked only by the
    // model's maxCount when it is set, not by this view's maxCount fallback.
    if (selectedOptions.contains(option)) {
      selectedOptions.remove(option)
    } else {
      val selectedCount = selectedOptions.size
      val maxSelection = pcMultiSelect!!.maxCount
      // Selection limit reached: show the model's message instead of adding
      if (maxSelection != null && selectedCount == maxSelection) {
        // Uses the application context, so the toast does not depend on this view's context. The
        // message is given at once (a null text makes Robolectric's toast throw).
        val toast = Toast.makeText(AppContextHolder.context, pcMultiSelect!!.multiSelect, Toast.LENGTH_LONG)
        toast.setText(pcMultiSelect!!.multiSelect)
        toast.show()
        return
      }
      selectedOptions.add(option)
    }
    // Repeats the steps of lowerTextValue: builds the joined label text and pushes the selected
    // values into the model.
    var textToDisplay = ""
    val optionsSelectedValues = mutableListOf<String>()
    val jsonArray = JsonArray()
    for (option in selectedOptions) {
      textToDisplay = textToDisplay + option.label + ", "
      optionsSelectedValues.add(option.value.asString)
      jsonArray.add(option.value)
    }
    val jsonList = mutableListOf<String>()
    val iterator = jsonArray.iterator()
    while (iterator.hasNext()) {
      val jsonElement = iterator.next()
      jsonList.add(jsonElement.asString)
    }
    pcMultiSelect!!.setValue(jsonList)
    if (textToDisplay.isNotEmpty())
      textToDisplay = textToDisplay.substring(0, textToDisplay.lastIndexOf(", "))
    // When pcTextInputView is null the lower text is not shown, but the model has still been
    // updated.
    pcTextInputView?.setLowerText(textToDisplay)
    refreshOptions()
    // Runs after refreshOptions has re-added the counter, using the new selection size, e.g. 2
    // picked with minCount 1 and maxCount 5.
    counterView.setCountText(selectedOptions.size, minCount, maxCount)
  }

  /**
   * Runs the parent styling first, then sets the counter from the current selection;
   * getCounterView must already have run.
   */
  override fun applyStyle(pactComponentStyle: OptionStyle) {
    super.applyStyle(pactComponentStyle)
    counterView.setCountText(selectedOptions.size, minCount, maxCount)
  }
}
