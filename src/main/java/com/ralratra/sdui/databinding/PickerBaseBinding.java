/*
 * Wraps the fragment_picker_base layout, whose carbon LinearLayout root is the only view held.
 * bind makes no child lookups, so it fails only on a null root or a root of another class.
 */
package com.ralratra.sdui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import carbon.widget.LinearLayout;

import com.ralratra.sdui.R;

/**
 * DataBinding class to get widgets in the layout by ID.
 */
public final class PickerBaseBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Same view as rootView; no child is looked up for it.
   */
  @NonNull
  public final LinearLayout contentLayout;

  public PickerBaseBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentLayout) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Short form with no parent, so the root gets no layout parameters from a parent.
   */
  @NonNull
  public static PickerBaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PickerBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_picker_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PickerBaseBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException for a root that is not a carbon LinearLayout, such as a plain
    // android.widget.LinearLayout.
    LinearLayout contentLayout = (LinearLayout) rootView;

    return new PickerBaseBinding((LinearLayout) rootView, contentLayout);
  }
}
