// Stand-in for the SingleDateAndTimePicker library's WheelDayPicker: the members this SDK's date picker
// uses on it.
package com.github.florent37.singledateandtimepicker.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A wheel of whole days around today, each shown as "Today" or as the weekday, day and month
 * ("Mon 12 Jun"), a year back and a year ahead unless set.
 */
public class WheelDayPicker extends WheelPicker<String> {
    private final Calendar today = Calendar.getInstance();
    private int daysBefore;
    private int daysAfter;

    public WheelDayPicker(Context context) {
        this(context, null);
    }

    public WheelDayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        startOfDay(today);
        setDayRange(365, 365);
    }

    /** Shows the days from daysBefore days ago to daysAfter days ahead, keeping the selected day. */
    public void setDayRange(int before, int after) {
        Date selected = daysAfter + daysBefore == 0 ? today.getTime() : getCurrentDate();
        daysBefore = Math.max(0, before);
        daysAfter = Math.max(0, after);
        SimpleDateFormat format = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
        List<String> days = new ArrayList<>();
        for (int i = -daysBefore; i <= daysAfter; i++) {
            days.add(i == 0 ? "Today" : format.format(dayAt(i)));
        }
        setData(days);
        setSelectedDate(selected);
    }

    /** Midnight at the start of the selected day. */
    public Date getCurrentDate() {
        return dayAt(getCurrentItemPosition() - daysBefore);
    }

    /** Selects the day of this date, clamped to the range. */
    public void setSelectedDate(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        startOfDay(day);
        long diff = day.getTimeInMillis() - today.getTimeInMillis();
        int days = (int) Math.round(diff / 86_400_000.0);
        setSelectedItemPosition(days + daysBefore);
    }

    private Date dayAt(int offsetDays) {
        Calendar day = (Calendar) today.clone();
        day.add(Calendar.DAY_OF_YEAR, offsetDays);
        return day.getTime();
    }

    private static void startOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
