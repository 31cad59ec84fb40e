// Stand-in for the SingleDateAndTimePicker library's WheelAmPmPicker: the members this SDK's date picker
// uses on it.
package com.github.florent37.singledateandtimepicker.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.text.DateFormatSymbols;
import java.util.Arrays;

/** A two-row wheel with the locale's AM and PM markers. */
public class WheelAmPmPicker extends WheelPicker<String> {
    public WheelAmPmPicker(Context context) {
        this(context, null);
    }

    public WheelAmPmPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setData(Arrays.asList(DateFormatSymbols.getInstance().getAmPmStrings()));
    }

    public boolean isAm() {
        return getCurrentItemPosition() == 0;
    }

    public boolean isPm() {
        return getCurrentItemPosition() == 1;
    }

    /** Selects AM (true) or PM (false). */
    public void setAm(boolean am) {
        setSelectedItemPosition(am ? 0 : 1);
    }
}
