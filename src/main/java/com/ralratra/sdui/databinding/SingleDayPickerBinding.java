/*
 * Collects the wheel pickers of the single_day_picker layout under its FrameLayout root. These are
 * the AM/PM, day-of-month, day, hour and minute wheels from the singledateandtimepicker library,
 * the custom month and year wheels, and a carbon LinearLayout named dtSelector. Inflation goes
 * through inflate, which creates the tree, optionally attaches it and hands it to bind. bind
 * resolves all eight children in a fixed sequence and constructs the binding only after every one
 * is found, so callers never receive a partly filled binding.
 */
package com.ralratra.sdui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import carbon.widget.LinearLayout;

import com.github.florent37.singledateandtimepicker.widget.WheelAmPmPicker;
import com.github.florent37.singledateandtimepicker.widget.WheelDayOfMonthPicker;
import com.github.florent37.singledateandtimepicker.widget.WheelDayPicker;
import com.github.florent37.singledateandtimepicker.widget.WheelHourPicker;
import com.github.florent37.singledateandtimepicker.widget.WheelMinutePicker;
import com.ralratra.sdui.R;
import com.ralratra.sdui.internal.ui.cvv.CusWelMonPicker;
import com.ralratra.sdui.internal.ui.cvv.CusWelYerPicker;

public final class SingleDayPickerBinding implements ViewBinding {
  public final FrameLayout rootView;

  public final WheelAmPmPicker amPmPicker;

  public final WheelDayOfMonthPicker daysOfMonthPicker;

  public final WheelDayPicker daysPicker;

  /**
   * dtSelector is carbon's LinearLayout, not the platform one; the view in the layout must be that
   * class, or the assignment from the generic lookup fails with a ClassCastException.
   */
  public final LinearLayout dtSelector;

  public final WheelHourPicker hoursPicker;

  public final WheelMinutePicker minutesPicker;

  public final CusWelMonPicker monthPicker;

  public final CusWelYerPicker yearPicker;

  public SingleDayPickerBinding(FrameLayout rootView,
      WheelAmPmPicker amPmPicker, WheelDayOfMonthPicker daysOfMonthPicker,
      WheelDayPicker daysPicker, LinearLayout dtSelector,
      WheelHourPicker hoursPicker, WheelMinutePicker minutesPicker,
      CusWelMonPicker monthPicker, CusWelYerPicker yearPicker) {
    this.rootView = rootView;
    this.amPmPicker = amPmPicker;
    this.daysOfMonthPicker = daysOfMonthPicker;
    this.daysPicker = daysPicker;
    this.dtSelector = dtSelector;
    this.hoursPicker = hoursPicker;
    this.minutesPicker = minutesPicker;
    this.monthPicker = monthPicker;
    this.yearPicker = yearPicker;
  }

  public FrameLayout getRootLayout() {
    return rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static SingleDayPickerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SingleDayPickerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the root is added to parent at most once, by the
    // addView below; attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.single_day_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SingleDayPickerBinding bind(View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // Lookup order is amPmPicker, daysOfMonthPicker, daysPicker, dtSelector, hoursPicker,
      // minutesPicker, monthPicker, yearPicker. For example, if hoursPicker and yearPicker are
      // both absent, the block is left at hoursPicker and the exception names only that id, so
      // restoring it can reveal the next missing one.
      id = R.id.amPmPicker;
      WheelAmPmPicker amPmPicker = ViewBindings.findChildViewById(rootView, id);
      if (amPmPicker == null) {
        break missingId;
      }

      id = R.id.daysOfMonthPicker;
      WheelDayOfMonthPicker daysOfMonthPicker = ViewBindings.findChildViewById(rootView, id);
      if (daysOfMonthPicker == null) {
        break missingId;
      }

      id = R.id.daysPicker;
      WheelDayPicker daysPicker = ViewBindings.findChildViewById(rootView, id);
      if (daysPicker == null) {
        break missingId;
      }

      id = R.id.dtSelector;
      LinearLayout dtSelector = ViewBindings.findChildViewById(rootView, id);
      if (dtSelector == null) {
        break missingId;
      }

      id = R.id.hoursPicker;
      WheelHourPicker hoursPicker = ViewBindings.findChildViewById(rootView, id);
      if (hoursPicker == null) {
        break missingId;
      }

      id = R.id.minutesPicker;
      WheelMinutePicker minutesPicker = ViewBindings.findChildViewById(rootView, id);
      if (minutesPicker == null) {
        break missingId;
      }

      id = R.id.monthPicker;
      CusWelMonPicker monthPicker = ViewBindings.findChildViewById(rootView, id);
      if (monthPicker == null) {
        break missingId;
      }

      id = R.id.yearPicker;
      CusWelYerPicker yearPicker = ViewBindings.findChildViewById(rootView, id);
      if (yearPicker == null) {
        break missingId;
      }

      // Argument order follows the constructor's parameter list; adding a view means updating the
      // field, the constructor and this call together.
      return new SingleDayPickerBinding((FrameLayout) rootView, amPmPicker, daysOfMonthPicker,
          daysPicker, dtSelector, hoursPicker, minutesPicker, monthPicker, yearPicker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
