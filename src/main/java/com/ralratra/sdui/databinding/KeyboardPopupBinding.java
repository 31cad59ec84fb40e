/*
 * Wraps the keyboard_popup layout, whose FrameLayout root is the only view it exposes. Both
 * inflate paths end in bind, which rejects a null root and casts it, so a root of another type
 * fails with a ClassCastException.
 */
package com.ralratra.sdui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.ralratra.sdui.R;

public final class KeyboardPopupBinding implements ViewBinding {
  public final FrameLayout rootView;

  public final FrameLayout contentLayout;

  public KeyboardPopupBinding(FrameLayout rootView,
      FrameLayout contentLayout) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
  }

  public FrameLayout getRootLayout() {
    return rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static KeyboardPopupBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static KeyboardPopupBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.keyboard_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static KeyboardPopupBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // contentLayout and rootView are the same FrameLayout; no child lookup happens here, so bind
    // never throws a missing-id error.
    FrameLayout contentLayout = (FrameLayout) rootView;

    return new KeyboardPopupBinding((FrameLayout) rootView, contentLayout);
  }
}
