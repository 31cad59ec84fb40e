/*
 * Binds the popup_view layout, exposing its carbon LinearLayout root and a nested LinearLayout
 * found by id as popupContainerLayout. Both inflate overloads lead into bind, so a layout change
 * that removes that child shows up as an exception at inflation time rather than as a null field
 * later.
 */
package com.ralratra.sdui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import carbon.widget.LinearLayout;

import com.ralratra.sdui.R;

public final class PopupViewBinding implements ViewBinding {
  public final LinearLayout rootView;

  /**
   * Found by id among the root's descendants rather than aliased to the root.
   */
  public final LinearLayout popupContainerLayout;

  public PopupViewBinding(LinearLayout rootView,
      LinearLayout popupContainerLayout) {
    this.rootView = rootView;
    this.popupContainerLayout = popupContainerLayout;
  }

  public LinearLayout getRootLayout() {
    return rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static PopupViewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PopupViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PopupViewBinding bind(View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.popup_container_layout;
      LinearLayout popupContainerLayout = ViewBindings.findChildViewById(rootView, id);
      if (popupContainerLayout == null) {
        break missingId;
      }

      return new PopupViewBinding((LinearLayout) rootView, popupContainerLayout);
    }
    // getResourceName turns the numeric id into a readable name of the form package:type/entry for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
