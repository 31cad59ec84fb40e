// Stand-in for the SingleDateAndTimePicker library's WheelMinutePicker: the members this SDK's date picker
// uses on it.
package com.github.florent37.singledateandtimepicker.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A cyclic wheel of minutes, 00 to 59 in steps of the step size (1 unless set). */
public class WheelMinutePicker extends WheelPicker<String> {
    private int step = 1;

    public WheelMinutePicker(Context context) {
        this(context, null);
    }

    public WheelMinutePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCyclic(true);
        fill();
    }

    /** Minutes between rows (1 to 30); the selected minute is kept, rounded down to a step. */
    public void setStepSizeMinutes(int stepMinutes) {
        if (stepMinutes < 1 || stepMinutes > 30) {
            throw new IllegalArgumentException("Minute step must be between 1 and 30: " + stepMinutes);
        }
        int minute = getCurrentMinute();
        step = stepMinutes;
        fill();
        setSelectedMinute(minute);
    }

    public int getCurrentMinute() {
        return getCurrentItemPosition() * step;
    }

    /** Selects the row of this minute, or of the step just below it. */
    public void setSelectedMinute(int minute) {
        setSelectedItemPosition(Math.max(0, Math.min(59, minute)) / step);
    }

    private void fill() {
        List<String> minutes = new ArrayList<>();
        for (int m = 0; m < 60; m += step) {
            minutes.add(String.format(Locale.US, "%02d", m));
        }
        setData(minutes);
    }
}
