// Stand-in for the SingleDateAndTimePicker library's WheelYearPicker: the members this SDK's date picker
// uses on it (this SDK's CusWelYerPicker extends it).
package com.github.florent37.singledateandtimepicker.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** A wheel of years from a first to a last year (100 years either side of this one unless set). */
public class WheelYearPicker extends WheelPicker<String> {
    private int yearStart;
    private int yearEnd;

    public WheelYearPicker(Context context) {
        this(context, null);
    }

    public WheelYearPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        int now = Calendar.getInstance().get(Calendar.YEAR);
        setYearRange(now - 100, now + 100);
        setSelectedYear(now);
    }

    /** Sets the first and last year shown, keeping the selected year when it is in range. */
    public void setYearRange(int start, int end) {
        if (end < start) {
            throw new IllegalArgumentException("Last year " + end + " is before first year " + start);
        }
        int year = yearEnd == 0 ? start : getCurrentYear();
        yearStart = start;
        yearEnd = end;
        List<String> years = new ArrayList<>();
        for (int y = start; y <= end; y++) {
            years.add(String.valueOf(y));
        }
        setData(years);
        setSelectedYear(year);
    }

    public void setYearStart(int start) {
        setYearRange(start, Math.max(start, yearEnd));
    }

    public void setYearEnd(int end) {
        setYearRange(Math.min(yearStart, end), end);
    }

    public int getYearStart() {
        return yearStart;
    }

    public int getYearEnd() {
        return yearEnd;
    }

    public int getCurrentYear() {
        return yearStart + getCurrentItemPosition();
    }

    /** Selects a year, clamped to the range. */
    public void setSelectedYear(int year) {
        setSelectedItemPosition(year - yearStart);
    }
}
