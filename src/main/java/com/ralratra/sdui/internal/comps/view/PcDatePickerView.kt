/*
 * Presents a date field as a text input that opens a date picker bottom sheet when tapped, and
 * writes the picked date back into the model as selectedDate and a formatted value. applyStyle
 * builds the input view and must run before performInputClick, setDate or clearDate, because those
 * use the lateinit pcTextInputView. The sheet is created on each tap from the current selectedDate
 * and initialDateEmpty, and is dismissed on done, cancel, or when the lifecycle stops. The
 * selectedDate field is shared between the click handler, setDate and clearDate.
 */
package com.ralratra.sdui.internal.comps.view

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import carbon.widget.LinearLayout
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.DatePickerModel
import com.ralratra.sdui.internal.comps.model.TextInputComponent
import com.ralratra.sdui.internal.comps.model.component.Refreshable
import com.ralratra.sdui.internal.comps.style.KeyboardStyle
import com.ralratra.sdui.internal.ext.asFragmentActivity
import com.ralratra.sdui.internal.ui.poc.bottompopup.DatePickerBottomSheet
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.internal.util.keyboard.KeyboardUtils
import java.util.Calendar
import java.util.Date
import kotlin.math.absoluteValue
import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset

internal class PcDatePickerView(context: Context, pcDatePicker: DatePickerModel) : LinearLayout(
    context
), StyledLifecycleView<KeyboardStyle> {
    private val model: DatePickerModel
    override val lifecycleRegistry = LifecycleRegistry(this)
    private var title = ""
    private var value = ""
    /**
     * Holds the model's readOnly; applyStyle passes it to the text input's readOnly.
     */
    private var required = pcDatePicker.readOnly
    /**
     * Captured at construction so clearDate can restore the model to its starting selection and
     * value.
     */
    private var defaultDateTime = pcDatePicker.selectedDate
    private var defaultValue = pcDatePicker.value

    /**
     * Null means not seeded yet; the click handler then seeds it from model.selectedDate, which
     * also happens again after clearDate.
     */
    private var selectedDate: Date? = null
    /**
     * True when the model had no value at seeding time; passed to the sheet as isUsingHintValue
     * and reset once a date is picked.
     */
    private var initialDateEmpty = false
    private var dialog: DatePickerBottomSheet? = null
    private lateinit var pcTextInputView: PCTextInputView

    init {
        clipChildren = false
        title = pcDatePicker.title
        value = pcDatePicker.valueText

        model = pcDatePicker

        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL
    }

    override fun onCreate(owner: LifecycleOwner) {
        super<StyledLifecycleView>.onCreate(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super<StyledLifecycleView>.onStart(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super<StyledLifecycleView>.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super<StyledLifecycleView>.onPause(owner)
    }

    /**
     * Dismissing here keeps the sheet from being left open once the host stops.
     */
    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        dismissDialog()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super<StyledLifecycleView>.onDestroy(owner)
    }

    /**
     * Builds the sheet from the current selection and the model's min and max dates; a picked
     * non-null date goes to setDate, a null one to clearDate.
     */
    fun createDialog(pactComponentStyle: KeyboardStyle) {
        dialog = DatePickerBottomSheet.FACTORY.create(
            pickerType = model.datePickMode,
            scrollPickerStyle = pactComponentStyle.pickerStyle,
            selectedDate,
            isUsingHintValue = initialDateEmpty,
            minDate = AppUtils.helpers.localDateTimeToDate(model.minDate),
            maxDate = AppUtils.helpers.localDateTimeToDate(model.maxDate),
            textStyle = model.style.keyboardButtonTextStyle,
        ).apply {
            listener = object : DatePickerBottomSheet.PickerListener {
                override fun onDateSelected(date: Date?, dateStr: String) {
                    date?.let {
                        initialDateEmpty = false
                        setDate(it)
                    } ?: clearDate()
                }

                override fun onDone() {
                    dismissDialog()
                }

                override fun onCancel() {
                    // Cancel asks a Refreshable parent to refresh before the sheet closes.
                    if (model.parent is Refreshable) {
                        (model.parent as Refreshable).refresh()
                    }
                    dismissDialog()
                }
            }
        }
    }

    /**
     * The title and value are passed to TextInputComponent as JSON, and readOnly is copied from
     * the model.
     */
    override fun applyStyle(pactComponentStyle: KeyboardStyle) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("title", title)
        jsonObject.addProperty("value", value)
        val textInputComponent = TextInputComponent()
        textInputComponent.inputStyle = pactComponentStyle.contentStyle

        textInputComponent.updateFromJson(jsonObject)
        textInputComponent.readOnly = required

        pcTextInputView = textInputComponent.createView(context)
        addView(pcTextInputView)

        // The click listener is attached only when the context resolves to a FragmentActivity;
        // otherwise taps do not open a picker.
        context.asFragmentActivity()?.let { activity ->
            pcTextInputView.setOnClickListener {
                if (selectedDate == null) {
                    selectedDate =
                        AppUtils.helpers.localDateTimeToDate(model.selectedDate)
                    initialDateEmpty = model.value == null
                }

                KeyboardUtils.hideKeyboard(pcTextInputView, context)

                // dismissDialog always clears dialog, so the null check that follows is always
                // true and each tap builds a fresh sheet with the latest selection.
                dismissDialog()
                if (dialog == null) {
                    createDialog(pactComponentStyle)
                }
                dialog?.show(activity.supportFragmentManager, DIALOG_NAME)
            }
        }
    }

    /**
     * Does nothing when no sheet exists; otherwise dismisses it and drops the reference.
     */
    fun dismissDialog() {
        dialog?.let {
            it.dismiss()
            dialog = null
        }
    }

    fun performInputClick() {
        // applyStyle must have run first, since pcTextInputView is lateinit.
        pcTextInputView.performClick()
    }

    /**
     * Clears the shown text and the selection, then restores the model's original selectedDate and
     * value.
     */
    fun clearDate() {
        pcTextInputView.setLowerText("")
        selectedDate = null
        model.selectedDate = defaultDateTime
        model.setValue(defaultValue)
    }

    /**
     * Seconds are zeroed; if the result is within 60 seconds of rawMinDate it moves to the end of
     * that minute, e.g. min 10:30:45 and pick 10:30 gives 10:30:59.999999999.
     */
    fun setDate(date: Date) {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar[Calendar.SECOND] = 0
        var nano = 0
        if (model.rawMinDate != null) {
            // within a minute of the minimum datetime, move to the end of that minute
            if (Duration.between(
                    model.rawMinDate,
                    AppUtils.helpers.dateToLocalDateTime(calendar.time),
                ).seconds.absoluteValue <= 60
            ) {
                calendar[Calendar.SECOND] = calendar.getActualMaximum(Calendar.SECOND)
                nano = 999999999
            }
        }

        // The display text uses the Calendar time, which carries no nanoseconds, formatted with
        // dateDisplayFormat.
        val display = AppUtils.helpers.formatDate(calendar.time, model.dateDisplayFormat)
        pcTextInputView.setLowerText(display)
        selectedDate = calendar.time

        val localDateTime =
            AppUtils.helpers.dateToLocalDateTime(calendar.time, nano = nano)
        model.selectedDate = localDateTime
        // The stored value goes through toZone with the system zone, or with UTC in "YMDT" mode,
        // and is then formatted with dateValueFormat.
        var value = AppUtils.helpers.toZone(model.selectedDate!!, ZoneId.systemDefault())
        if (model.datePickMode == "YMDT") {
            value = AppUtils.helpers.toZone(model.selectedDate!!, ZoneOffset.UTC)
        }
        model.setValue(AppUtils.helpers.formatTemporal(value, model.dateValueFormat))
    }

    companion object {
        /**
         * Fragment tag used when showing the sheet.
         */
        private const val DIALOG_NAME = "DatePicker"
    }
}
