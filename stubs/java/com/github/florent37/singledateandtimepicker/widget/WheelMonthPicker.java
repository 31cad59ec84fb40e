// Stand-in for the SingleDateAndTimePicker library's WheelMonthPicker: the members this SDK's date picker
// uses on it (this SDK's CusWelMonPicker extends it).
package com.github.florent37.singledateandtimepicker.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A wheel of the twelve months, named in a locale (the default one unless set). */
public class WheelMonthPicker extends WheelPicker<String> {
    public WheelMonthPicker(Context context) {
        this(context, null);
    }

    public WheelMonthPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLocale(Locale.getDefault());
    }

    /** Names the months in this locale, keeping the selected month. */
    public void setLocale(Locale locale) {
        int month = getCurrentMonth();
        String[] names = DateFormatSymbols.getInstance(locale).getMonths();
        List<String> months = new ArrayList<>();
        for (int m = 0; m < 12; m++) {
            months.add(names[m]);
        }
        setData(months);
        setSelectedMonth(month);
    }

    /** The selected month, 0 for January (as java.util.Calendar counts). */
    public int getCurrentMonth() {
        return getCurrentItemPosition();
    }

    /** Selects a month, 0 for January. */
    public void setSelectedMonth(int month) {
        setSelectedItemPosition(month);
    }
}
