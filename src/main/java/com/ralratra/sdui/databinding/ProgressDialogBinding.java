/*
 * Binds the progress_dialog layout, whose carbon LinearLayout root is its only exposed view; no
 * child is looked up, so inflation needs only the root type to match.
 */
package com.ralratra.sdui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import carbon.widget.LinearLayout;

import com.ralratra.sdui.R;

public final class ProgressDialogBinding implements ViewBinding {
  public final LinearLayout rootView;

  public ProgressDialogBinding(LinearLayout rootView) {
    this.rootView = rootView;
  }

  public LinearLayout getRootLayout() {
    return rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static ProgressDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ProgressDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.progress_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ProgressDialogBinding bind(View rootView) {
    // The explicit check gives a clear NullPointerException here; with no child lookups, there is
    // no other place where a missing view could be reported.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ProgressDialogBinding((LinearLayout) rootView);
  }
}
