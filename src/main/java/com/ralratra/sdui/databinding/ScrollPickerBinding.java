/*
 * Binds the fragment_scroll_picker layout: a LoopView wheel and a CusPickerActBar inside a
 * platform LinearLayout root. Callers inflate it, optionally attaching it to a parent, and bind
 * checks that both children exist before returning. The fields are final, so a binding stays tied
 * to the tree it was built from.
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
import com.weigan.loopview.LoopView;

public final class ScrollPickerBinding implements ViewBinding {
  public final LinearLayout rootView;

  public final LoopView loopView;

  public final CusPickerActBar pickerActionBar;

  public ScrollPickerBinding(LinearLayout rootView, LoopView loopView,
      CusPickerActBar pickerActionBar) {
    this.rootView = rootView;
    this.loopView = loopView;
    this.pickerActionBar = pickerActionBar;
  }

  public LinearLayout getRootLayout() {
    return rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static ScrollPickerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ScrollPickerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_scroll_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ScrollPickerBinding bind(View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // loop_view is checked first; if it is missing, the picker_action_bar lookup never runs and
      // only loop_view's name appears in the error.
      id = R.id.loop_view;
      LoopView loopView = ViewBindings.findChildViewById(rootView, id);
      if (loopView == null) {
        break missingId;
      }

      id = R.id.picker_action_bar;
      CusPickerActBar pickerActionBar = ViewBindings.findChildViewById(rootView, id);
      if (pickerActionBar == null) {
        break missingId;
      }

      // The root cast needs android.widget.LinearLayout here, unlike the bindings in this package
      // whose roots are carbon layouts.
      return new ScrollPickerBinding((LinearLayout) rootView, loopView, pickerActionBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
