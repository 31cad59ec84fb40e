/*
 * Wraps the activity_images_preview layout: a carbon RelativeLayout root holding a carbon
 * LinearLayout with ID idIndicator and a PCViewPager with ID idViewPager. bind looks the two up in
 * that order and stops at the first one absent. That view's name ends up in the exception.
 */
package com.ralratra.sdui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import carbon.widget.LinearLayout;
import carbon.widget.RelativeLayout;

import com.ralratra.sdui.R;
import com.ralratra.sdui.internal.comps.view.preview.PCViewPager;

/**
 * DataBinding class to get widgets in the layout by ID.
 */
public final class ImagesPreviewBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout indicator;

  @NonNull
  public final PCViewPager viewPager;

  /**
   * Stores the views without checking them; only bind verifies that each one was found.
   */
  public ImagesPreviewBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout indicator,
      @NonNull PCViewPager viewPager) {
    this.rootView = rootView;
    this.indicator = indicator;
    this.viewPager = viewPager;
  }

  @NonNull
  public RelativeLayout getRootView() {
    return rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Returns a root with no parent and nothing attached, leaving its layout parameters to whoever
   * adds it later.
   */
  @NonNull
  public static ImagesPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImagesPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_images_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImagesPreviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The indicator is checked first, so when both views are absent the message names
      // idIndicator, not idViewPager.
      id = R.id.idIndicator;
      LinearLayout indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.idViewPager;
      PCViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // A root that is not a carbon RelativeLayout fails here with ClassCastException, even after
      // both lookups succeed.
      return new ImagesPreviewBinding((RelativeLayout) rootView, indicator, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
