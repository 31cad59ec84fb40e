/*
 * Wraps the fragment_choose_photo layout, whose root is an android.widget.LinearLayout and the
 * only view this binding holds. bind does no child lookup, so it cannot fail on a missing ID; it
 * only checks for null and casts.
 */
package com.ralratra.sdui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ralratra.sdui.R;

/**
 * DataBinding class to get widgets in the layout by ID.
 */
public final class ChoosePhotoBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Refers to the very same view as rootView, not to a child of it.
   */
  @NonNull
  public final LinearLayout contentLayout;

  public ChoosePhotoBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout contentLayout) {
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

  @NonNull
  public static ChoosePhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChoosePhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_choose_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChoosePhotoBinding bind(@NonNull View rootView) {
    // Rejects a null root with an exception naming the parameter, rather than letting it fail
    // later in use.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not an android.widget.LinearLayout.
    LinearLayout contentLayout = (LinearLayout) rootView;

    return new ChoosePhotoBinding((LinearLayout) rootView, contentLayout);
  }
}
