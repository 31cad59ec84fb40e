// Stand-in for the SingleDateAndTimePicker library's WheelDayOfMonthPicker: the members this SDK's date
// picker uses on it.
package com.github.florent37.singledateandtimepicker.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A wheel of the days of a month, 01 to the month's length (31 unless set). */
public class WheelDayOfMonthPicker extends WheelPicker<String> {
    private int daysInMonth;

    public WheelDayOfMonthPicker(Context context) {
        this(context, null);
    }

    public WheelDayOfMonthPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDaysInMonth(31);
    }

    /** Sets the month's length (28 to 31); a selected day past the end moves to the last day. */
    public void setDaysInMonth(int days) {
        int count = Math.max(1, Math.min(31, days));
        if (count == daysInMonth) {
            return;
        }
        int day = daysInMonth == 0 ? 1 : getCurrentDay();
        daysInMonth = count;
        List<String> values = new ArrayList<>();
        for (int d = 1; d <= count; d++) {
            values.add(String.format(Locale.US, "%02d", d));
        }
        setData(values);
        setSelectedDay(day);
    }

    public int getDaysInMonth() {
        return daysInMonth;
    }

    /** The selected day, from 1. */
    public int getCurrentDay() {
        return getCurrentItemPosition() + 1;
    }

    /** Selects a day (from 1), clamped to the month's length. */
    public void setSelectedDay(int day) {
        setSelectedItemPosition(day - 1);
    }
}
