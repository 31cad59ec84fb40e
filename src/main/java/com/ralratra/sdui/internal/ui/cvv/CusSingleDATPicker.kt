package com.ralratra.sdui.internal.ui.cvv

import android.content.Context
import android.graphics.Typeface
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.github.florent37.singledateandtimepicker.widget.WheelAmPmPicker
import com.github.florent37.singledateandtimepicker.widget.WheelDayOfMonthPicker
import com.github.florent37.singledateandtimepicker.widget.WheelHourPicker
import com.github.florent37.singledateandtimepicker.widget.WheelMinutePicker
import com.github.florent37.singledateandtimepicker.widget.WheelPicker
import com.ralratra.sdui.databinding.SingleDayPickerBinding
import com.ralratra.sdui.internal.comps.style.unit.StrokeStyle
import com.ralratra.sdui.internal.util.AppUtils
import java.util.Calendar
import java.util.Date

/**
 * Date and time picker built from the wheels of single_day_picker: month, day of month, year,
 * hour, minute and am/pm. Every wheel starts hidden; setDisplayX shows the ones a mode needs (the
 * am/pm wheel comes with the hours on a 12-hour device). The picked date is made of the shown
 * wheels, while the parts without a shown wheel keep those of the default date. It stays within
 * the min and max dates: a pick outside them turns the wheels back to the nearest bound. Each
 * pick the user makes is reported through the DateSelectListener.
 */
class CusSingleDATPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface DateSelectListener {
        fun onDateSelected(displayed: String, date: Date)
    }

    private val binding = SingleDayPickerBinding.inflate(LayoutInflater.from(context), this, true)

    val monthPicker: CusWelMonPicker = binding.monthPicker
    val daysOfMonthPicker: WheelDayOfMonthPicker = binding.daysOfMonthPicker
    val yearsPicker: CusWelYerPicker = binding.yearPicker
    val hoursPicker: WheelHourPicker = binding.hoursPicker
    val minutesPicker: WheelMinutePicker = binding.minutesPicker
    val amPmPicker: WheelAmPmPicker = binding.amPmPicker

    private val allPickers: List<WheelPicker<String>> = listOf(
        binding.daysPicker, monthPicker, daysOfMonthPicker, yearsPicker, hoursPicker, minutesPicker, amPmPicker
    )

    private val is24Hour = DateFormat.is24HourFormat(context)
    private var minDate: Date? = null
    private var maxDate: Date? = null
    private var defaultDate: Date = Date()
    private var listener: DateSelectListener? = null

    init {
        hoursPicker.setIsAmPm(!is24Hour)
        for (picker in allPickers) {
            picker.visibility = GONE
            picker.setOnItemSelectedListener { _, _, _ -> onWheelSelected() }
        }
        setDate(defaultDate)
    }

    fun setOnDateSelectedListener(listener: DateSelectListener) {
        this.listener = listener
    }

    fun setStepMinutes(value: Int) {
        minutesPicker.setStepSizeMinutes(value)
    }

    fun setDisplayMonths(display: Boolean) = show(monthPicker, display)

    fun setDisplayDaysOfMonth(display: Boolean) = show(daysOfMonthPicker, display)

    fun setDisplayYears(display: Boolean) = show(yearsPicker, display)

    fun setDisplayHours(display: Boolean) {
        show(hoursPicker, display)
        show(amPmPicker, display && !is24Hour)
    }

    fun setDisplayMinutes(display: Boolean) = show(minutesPicker, display)

    private fun show(picker: WheelPicker<String>, display: Boolean) {
        picker.visibility = if (display) VISIBLE else GONE
    }

    fun setTextColor(color: Int) = allPickers.forEach { it.setItemTextColor(color) }

    fun setSelectedTextColor(color: Int) = allPickers.forEach { it.setSelectedItemTextColor(color) }

    /** Text size in pixels. */
    fun setTextSize(size: Int) = allPickers.forEach { it.setItemTextSize(size) }

    fun setTypeface(typeface: Typeface) = allPickers.forEach { it.setTypeface(typeface) }

    /** Lines in the stroke colour and width mark the selected row of every wheel. */
    fun setSelectorStyle(strokeStyle: StrokeStyle) {
        allPickers.forEach {
            it.setIndicator(true)
            it.setIndicatorColor(AppUtils.parseColorOrDefault(strokeStyle.strokeColor))
            it.setIndicatorSize(AppUtils.toDpInt(strokeStyle.strokeWidth ?: "1"))
        }
    }

    fun setMinDate(date: Date) {
        minDate = date
        updateYearRange()
        setDate(getDate())
    }

    fun setMaxDate(date: Date) {
        maxDate = date
        updateYearRange()
        setDate(getDate())
    }

    /** Turns the wheels to this date (kept within the bounds) without reporting it. */
    fun setDefaultDate(date: Date) {
        defaultDate = date
        setDate(date)
    }

    /** The date the shown wheels make, the other parts taken from the default date. */
    fun getDate(): Date {
        val calendar = Calendar.getInstance().apply { time = defaultDate }
        if (yearsPicker.visibility == VISIBLE) calendar.set(Calendar.YEAR, yearsPicker.currentYear)
        if (monthPicker.visibility == VISIBLE) {
            // Day 1 first, so that moving from the 31st to a shorter month does not roll over.
            calendar.set(Calendar.DAY_OF_MONTH, 1)
            calendar.set(Calendar.MONTH, monthPicker.currentMonth)
        }
        val lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        val day = if (daysOfMonthPicker.visibility == VISIBLE) daysOfMonthPicker.currentDay
        else Calendar.getInstance().apply { time = defaultDate }.get(Calendar.DAY_OF_MONTH)
        calendar.set(Calendar.DAY_OF_MONTH, minOf(day, lastDay))
        if (hoursPicker.visibility == VISIBLE) {
            val hour = if (is24Hour) hoursPicker.currentHour
            else hoursPicker.currentHour % 12 + if (amPmPicker.isPm) 12 else 0
            calendar.set(Calendar.HOUR_OF_DAY, hour)
        }
        if (minutesPicker.visibility == VISIBLE) calendar.set(Calendar.MINUTE, minutesPicker.currentMinute)
        return calendar.time
    }

    private fun onWheelSelected() {
        val picked = getDate()
        val date = clamp(picked)
        // Also refreshes the month length of the day wheel.
        setDate(date)
        listener?.onDateSelected(displayedText(), date)
    }

    private fun clamp(date: Date): Date {
        minDate?.let { if (date.before(it)) return it }
        maxDate?.let { if (date.after(it)) return it }
        return date
    }

    private fun setDate(date: Date) {
        val calendar = Calendar.getInstance().apply { time = clamp(date) }
        yearsPicker.setSelectedYear(calendar.get(Calendar.YEAR))
        monthPicker.setSelectedMonth(calendar.get(Calendar.MONTH))
        daysOfMonthPicker.setDaysInMonth(calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        daysOfMonthPicker.setSelectedDay(calendar.get(Calendar.DAY_OF_MONTH))
        binding.daysPicker.setSelectedDate(calendar.time)
        hoursPicker.setSelectedHour(calendar.get(Calendar.HOUR_OF_DAY))
        amPmPicker.setAm(calendar.get(Calendar.HOUR_OF_DAY) < 12)
        minutesPicker.setSelectedMinute(calendar.get(Calendar.MINUTE))
    }

    private fun updateYearRange() {
        val now = Calendar.getInstance().get(Calendar.YEAR)
        val start = minDate?.let { yearOf(it) } ?: (now - 100)
        val end = maxDate?.let { yearOf(it) } ?: (now + 100)
        if (end >= start) yearsPicker.setYearRange(start, end)
    }

    private fun yearOf(date: Date) = Calendar.getInstance().apply { time = date }.get(Calendar.YEAR)

    /** The texts of the shown wheels, left to right. */
    private fun displayedText(): String =
        allPickers.filter { it.visibility == VISIBLE }.mapNotNull { it.currentItem }.joinToString(" ")
}
