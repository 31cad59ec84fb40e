/*
 * Wraps the activity_preview layout: a carbon LinearLayout root holding a FrameLayout with ID
 * container and a carbon LinearLayout with ID navigationBar. bind looks up container, reuses the
 * root as rootLayout, then looks up navigationBar. It throws an exception naming whichever
 * required ID came back null first.
 */
package com.ralratra.sdui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import carbon.widget.LinearLayout;

import com.ralratra.sdui.R;

/**
 * DataBinding class to get widgets in the layout by ID.
 */
public final class PreviewBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FrameLayout container;

  /**
   * Same object as rootView, taken by cast rather than by lookup.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final LinearLayout navigationBar;

  public PreviewBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout container,
      @NonNull LinearLayout rootLayout, @NonNull LinearLayout navigationBar) {
    this.rootView = rootView;
    this.container = container;
    this.rootLayout = rootLayout;
    this.navigationBar = navigationBar;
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
  public static PreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root itself; bind relies on that when
    // it casts it.
    View root = inflater.inflate(R.layout.activity_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // This cast sits between the two lookups, so a root of the wrong class fails with
      // ClassCastException before navigationBar is searched.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.navigationBar;
      LinearLayout navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      return new PreviewBinding((LinearLayout) rootView, container, rootLayout, navigationBar);
    }
    // Reached only through a break, so id is container or navigationBar, whichever was missing
    // first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
