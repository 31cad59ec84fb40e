// Stand-in for the SingleDateAndTimePicker library's WheelHourPicker: the members this SDK's date picker
// uses on it.
package com.github.florent37.singledateandtimepicker.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A cyclic wheel of hours: 00 to 23 in 24-hour mode, or 12, 01 ... 11 in 12-hour mode (where the
 * row for noon and midnight shows 12).
 */
public class WheelHourPicker extends WheelPicker<String> {
    private boolean amPm;

    public WheelHourPicker(Context context) {
        this(context, null);
    }

    public WheelHourPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCyclic(true);
        fill();
    }

    /** Switches between 12-hour (true) and 24-hour (false) values, keeping the hour. */
    public void setIsAmPm(boolean isAmPm) {
        int hour = getCurrentHour();
        amPm = isAmPm;
        fill();
        setSelectedHour(hour);
    }

    public boolean isAmPm() {
        return amPm;
    }

    /** The hour shown: 0 to 23, or 1 to 12 in 12-hour mode. */
    public int getCurrentHour() {
        int position = getCurrentItemPosition();
        return amPm && position == 0 ? 12 : position;
    }

    /** Selects an hour of the day (0 to 23); in 12-hour mode its hour of the half day. */
    public void setSelectedHour(int hour) {
        int h = Math.floorMod(hour, 24);
        setSelectedItemPosition(amPm ? h % 12 : h);
    }

    private void fill() {
        List<String> hours = new ArrayList<>();
        int count = amPm ? 12 : 24;
        for (int i = 0; i < count; i++) {
            hours.add(String.format(Locale.US, "%02d", amPm && i == 0 ? 12 : i));
        }
        setData(hours);
    }
}
