/*
 * Shows a bottom-sheet wheel picker for a date, a time or both, and reports each chosen value to a
 * listener as a Date plus a formatted string. FACTORY.create packs every setting into the fragment
 * arguments, and onCreate unpacks them into fields. createLayoutContentView inflates the picker,
 * applies the min/max bounds and the starting date, and hooks up change reporting. onViewCreated
 * then calls initPicker to set the step, style and visible columns. initPicker needs
 * dateTimePicker, which only createLayoutContentView assigns, so the layout must be created before
 * the view callback runs.
 */
package com.ralratra.sdui.internal.ui.poc.bottompopup

import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import carbon.widget.LinearLayout
import com.github.florent37.singledateandtimepicker.widget.WheelPicker
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.comps.style.unit.ScrollPickerStyle
import com.ralratra.sdui.internal.comps.style.unit.TextStyle
import com.ralratra.sdui.internal.ext.spToPx
import com.ralratra.sdui.internal.ui.cvv.CusPickerActBar
import com.ralratra.sdui.internal.ui.cvv.CusSingleDATPicker
import com.ralratra.sdui.internal.ui.poc.BasePickerFragment
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.internal.util.FontLoader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Date picker bottom sheet with customizable set of date time components and styling such as:
 *
 * [pickerType] Options:
 * - YMD: Valid date picker without time
 * - YMDT: Valid date picker with time
 * - T: Only valid time picker
 * - YM: Valid month year picker without day
 *
 * [PickerListener] : Notified of date changes and of the action bar buttons.
 *
 * [TextStyle] : Style for the buttons ( done / cancel) on the top.
 *
 * [ScrollPickerStyle] : Detailed styling for the scroll picker.
 *
 * [initPicker()] : Applies the minute step, the picker style and the picker type to the components.
 *
 * [onCreate()] : Reads the picker type, dates and styles passed into the arguments.
 */
class DatePickerBottomSheet : BasePickerFragment() {
    /**
     * Expected to be "YMD", "YMDT", "T" or "YM"; any other value matches no branch in
     * applyPickerType, so this class turns on no columns.
     */
    private lateinit var pickerType: String
    private var defaultDate: Date? = null
    /**
     * Read by the left action-bar button: when true it reports a null date instead of defaultDate.
     */
    private var useHintValue = false
    private var minDate: Date? = null
    private var maxDate: Date? = null
    private lateinit var pickerStyle: ScrollPickerStyle
    private lateinit var dateTimePicker: CusSingleDATPicker
    private lateinit var keyboardButtonTextStyle: TextStyle

    interface PickerListener {
        fun onDateSelected(date: Date?, dateStr: String)

        fun onCancel()

        fun onDone()
    }

    /**
     * Passed to setStepMinutes in initPicker; with 1, every minute can be selected.
     */
    private val stepMinutes: Int = 1

    /**
     * Both formats are fixed to Locale.US, so month names and AM/PM markers come out in English
     * whatever the device locale is. Together they give a full month name, two-digit day and
     * four-digit year, then 12-hour time with AM/PM.
     */
    private val dateFormat = SimpleDateFormat("MMMM dd, yyyy", Locale.US)
    private val timeFormat = SimpleDateFormat("hh:mm a", Locale.US)

    /**
     * Set by the caller; while it is null every notification is dropped, because each call goes
     * through a safe call.
     */
    var listener: PickerListener? = null

    /**
     * Needs dateTimePicker and pickerStyle to be initialised first, or reading these lateinit
     * fields throws.
     */
    private fun initPicker() {
        dateTimePicker.setStepMinutes(value = stepMinutes)
        applyPickerStyle()
        applyPickerType()
    }

    // Shows the columns of the picker type and sets their weight and item alignment
    private fun applyPickerType() {
        // Weights share out the row's width in proportion, so in "YMD" the 1:1:3 split gives the
        // year column three fifths of the weighted width.
        when (pickerType) {
            "YMD" -> {
                dateTimePicker.setDisplayMonths(true)
                dateTimePicker.setDisplayDaysOfMonth(true)
                dateTimePicker.setDisplayYears(true)
                setPickerWeight(dateTimePicker.monthPicker, 1f, 2)
                setPickerWeight(dateTimePicker.daysOfMonthPicker, 1f, 2)
                setPickerWeight(dateTimePicker.yearsPicker, 3f, 0)
            }

            "YMDT" -> {
                dateTimePicker.setDisplayMonths(true)
                dateTimePicker.setDisplayDaysOfMonth(true)
                dateTimePicker.setDisplayYears(true)
                dateTimePicker.setDisplayHours(true)
                dateTimePicker.setDisplayMinutes(true)

                // In 12-hour mode an AM/PM column is added, and the year weight drops from 2 to 1
                // to leave room for it.
                if (!DateFormat.is24HourFormat(context)) {
                    setPickerWeight(dateTimePicker.monthPicker, 1f, 2)
                    setPickerWeight(dateTimePicker.daysOfMonthPicker, 1f, 2)
                    setPickerWeight(dateTimePicker.yearsPicker, 1f, 0)
                    setPickerWeight(dateTimePicker.hoursPicker, 1f, 1)
                    setPickerWeight(dateTimePicker.minutesPicker, 1f, 1)
                    setPickerWeight(dateTimePicker.amPmPicker, 1f, 1)
                } else {
                    setPickerWeight(dateTimePicker.monthPicker, 1f, 2)
                    setPickerWeight(dateTimePicker.daysOfMonthPicker, 1f, 2)
                    setPickerWeight(dateTimePicker.yearsPicker, 2f, 0)
                    setPickerWeight(dateTimePicker.hoursPicker, 1f, 1)
                    setPickerWeight(dateTimePicker.minutesPicker, 1f, 1)
                }
            }

            "T" -> {
                dateTimePicker.setDisplayHours(true)
                dateTimePicker.setDisplayMinutes(true)

                // The 24-hour branch gives hours weight 2 and has no AM/PM column; the 12-hour
                // branch uses three equal weights.
                if (!DateFormat.is24HourFormat(context)) {
                    setPickerWeight(dateTimePicker.hoursPicker, 1f, 2)
                    setPickerWeight(dateTimePicker.minutesPicker, 1f, 0)
                    setPickerWeight(dateTimePicker.amPmPicker, 1f, 1)
                } else {
                    setPickerWeight(dateTimePicker.hoursPicker, 2f, 0)
                    setPickerWeight(dateTimePicker.minutesPicker, 1f, 1)
                }
            }

            "YM" -> {
                dateTimePicker.setDisplayMonths(true)
                dateTimePicker.setDisplayYears(true)
                setPickerWeight(dateTimePicker.monthPicker, 1f, 2)
                setPickerWeight(dateTimePicker.yearsPicker, 3f, 0)
            }
        }
    }

    /**
     * Text color, selected color and size are applied only when the style sets them; the typeface
     * is always loaded, using fallback font values.
     */
    private fun applyPickerStyle() {
        pickerStyle.itemTextStyle.color?.let {
            dateTimePicker.setTextColor(AppUtils.parseColorOrDefault(pickerStyle.itemTextStyle.color ?: "ui_40"))
        }

        pickerStyle.selectedItemTextStyle.color?.let {
            dateTimePicker.setSelectedTextColor(AppUtils.parseColorOrDefault(pickerStyle.selectedItemTextStyle.color ?: "ui_80"))
        }

        // The parsed size is treated as sp, converted to pixels and truncated to an Int before it
        // is passed to setTextSize.
        pickerStyle.itemTextStyle.fontSize?.let {
            dateTimePicker.setTextSize(
                AppUtils
                    .parseFontSize(
                        pickerStyle.itemTextStyle.fontSize ?: "20",
                    ).spToPx()
                    .toInt(),
            )
        }
        // Load the item typeface from the style's font properties
        val fontFamily = pickerStyle.itemTextStyle.fontFamily ?: "SF Pro"
        val fontStyle = pickerStyle.itemTextStyle.fontStyle ?: "normal"
        val fontWeight = pickerStyle.itemTextStyle.fontWeight ?: "regular"
        val typeface =
            FontLoader.loadTypeface(fontFamily, fontStyle, fontWeight, requireContext())

        dateTimePicker.apply {
            setTypeface(typeface)
        }

        // Apply selector style if specified
        if (pickerStyle.selectedItemStrokeStyle.strokeColor != null) {
            dateTimePicker.apply {
                setSelectorStyle(pickerStyle.selectedItemStrokeStyle)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires arguments built by FACTORY.create. pickerType, pickerStyle and
        // keyboardButtonTextStyle are lateinit and are set only here.
        arguments?.let { args ->
            pickerType = args.getString("pickerType") ?: "YMD"
            // FACTORY.create always stores "isHint", so the non-null Boolean cast holds for sheets
            // it builds.
            defaultDate = args.getSerializable("defaultDate") as Date?
            useHintValue = args.getSerializable("isHint") as Boolean
            minDate = args.getSerializable("minDate") as Date?
            maxDate = args.getSerializable("maxDate") as Date?
            pickerStyle = args.getParcelable("pickerStyle") ?: ScrollPickerStyle()
            keyboardButtonTextStyle = args.getParcelable("keyboardButtonTextStyle") ?: TextStyle()
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        initPicker()
    }

    override fun createLayoutContentView(): View {
        val pickerLayout =
            layoutInflater.inflate(
                R.layout.fragment_single_date_picker,
                linearLayout,
                false,
            )
        // This is the only place dateTimePicker is assigned; applyPickerStyle and applyPickerType
        // read it later.
        dateTimePicker = pickerLayout.findViewById(R.id.date_time_picker)
        setupActionBar(pickerLayout)

        // The bounds are set before the starting date: max first, then min.
        maxDate?.let {
            dateTimePicker.setMaxDate(it)
        }
        minDate?.let {
            dateTimePicker.setMinDate(it)
        }

        // The starting date falls back in order to defaultDate, maxDate, minDate and then the
        // current time; for example, if only minDate is given, the picker opens on minDate.
        val defaultDateToUse =
            defaultDate
                ?: maxDate
                ?: minDate
                ?: Date()

        dateTimePicker.setDefaultDate(defaultDateToUse)
        // The listener receives the starting value at once, before any scrolling, but only if it
        // was assigned before the layout was built.
        notifyListener(defaultDateToUse)

        // The picker's own display string is ignored; notifyListener rebuilds the text with
        // formatDateTime, so every change is reported in one format.
        dateTimePicker.setOnDateSelectedListener(
            object :
                CusSingleDATPicker.DateSelectListener {
                override fun onDateSelected(
                    displayed: String,
                    date: Date,
                ) {
                    notifyListener(date)
                }
            },
        )
        return pickerLayout
    }
    private fun setPickerWeight(
        picker: WheelPicker<String>,
        weight: Float,
        itemAlign: Int,
    ) {
        // This cast assumes each wheel's parent is a carbon LinearLayout; the weight is changed on
        // the existing params object in place.
        val lp = picker.layoutParams as LinearLayout.LayoutParams
        lp.weight = weight
        picker.setItemAlign(itemAlign)
    }
    /**
     * A null date is forwarded as null, paired with an empty string.
     */
    private fun notifyListener(date: Date?) {
        val dateStr = formatDateTime(date)
        listener?.onDateSelected(date, dateStr)
    }

    /**
     * The result always has both a date part and a time part, even for the "YM" and "T" types.
     */
    private fun formatDateTime(date: Date?): String {
        if (date == null) return ""
        val datePart = dateFormat.format(date)
        val timePart = timeFormat.format(date)
        return "$datePart at $timePart"
    }

    private fun setupActionBar(pickerLayout: View?) {
        // The text style is copied onto the action bar before setButtons runs; if the action bar
        // view is not found, no buttons are set.
        pickerLayout?.findViewById<CusPickerActBar>(R.id.picker_action_bar)?.apply {
            keyboardButtonTextStyle = this@DatePickerBottomSheet.keyboardButtonTextStyle
        }?.run {
            setButtons(
                leftTitle = AppUtils.getString(R.string.label_general_cancel),
                rightTitle = AppUtils.getString(R.string.label_general_done),
                onLeftBtnClicked = {
                    notifyListener(defaultDate.takeIf { !useHintValue })
                    listener?.onDone()
                    dismiss()
                },
                onRightBtnClicked = {
                    listener?.onCancel()
                    dismiss()
                },
            )
        }
    }
    /**
     * Each Bundle key written here must match the key onCreate reads. Fragment arguments are
     * restored when the fragment is recreated, so the settings survive.
     */
    companion object FACTORY {
        @JvmStatic
        fun create(
            pickerType: String,
            scrollPickerStyle: ScrollPickerStyle,
            defaultDate: Date? = null,
            isUsingHintValue: Boolean,
            minDate: Date? = null,
            maxDate: Date? = null,
            textStyle: TextStyle,
        ): DatePickerBottomSheet =
            DatePickerBottomSheet().apply {
                arguments =
                    Bundle().apply {
                        putString("pickerType", pickerType)
                        putSerializable("defaultDate", defaultDate)
                        putBoolean("isHint", isUsingHintValue)
                        putSerializable("minDate", minDate)
                        putSerializable("maxDate", maxDate)
                        putParcelable("pickerStyle", scrollPickerStyle)
                        putParcelable("keyboardButtonTextStyle", textStyle)
                    }
            }
    }
}
