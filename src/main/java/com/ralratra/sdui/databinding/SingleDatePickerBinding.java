/*
 * Holds the views of fragment_single_date_picker: a CusSingleDATPicker and a CusPickerActBar
 * inside a platform LinearLayout root. Both inflate overloads end in bind, which finds the two
 * children by id in order and throws a NullPointerException naming the first missing one.
 */
package com.ralratra.sdui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralratra.sdui.R;
import com.ralratra.sdui.internal.ui.cvv.CusPickerActBar;
import com.ralratra.sdui.internal.ui.cvv.CusSingleDATPicker;

public final class SingleDatePickerBinding implements ViewBinding {
  public final LinearLayout rootView;

  /**
   * Bound from the view with id date_time_picker; the field name differs from the id, so a search
   * for the id will not find this field.
   */
  public final CusSingleDATPicker datePicker;

  public final CusPickerActBar pickerActionBar;

  public SingleDatePickerBinding(LinearLayout rootView,
      CusSingleDATPicker datePicker, CusPickerActBar pickerActionBar) {
    this.rootView = rootView;
    this.datePicker = datePicker;
    this.pickerActionBar = pickerActionBar;
  }

  public LinearLayout getRootLayout() {
    return rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static SingleDatePickerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SingleDatePickerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; the root is added to it below when attachToParent is
    // true, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_single_date_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SingleDatePickerBinding bind(View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.date_time_picker;
      CusSingleDATPicker datePicker = ViewBindings.findChildViewById(rootView, id);
      if (datePicker == null) {
        break missingId;
      }

      id = R.id.picker_action_bar;
      CusPickerActBar pickerActionBar = ViewBindings.findChildViewById(rootView, id);
      if (pickerActionBar == null) {
        break missingId;
      }

      return new SingleDatePickerBinding((LinearLayout) rootView, datePicker, pickerActionBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
