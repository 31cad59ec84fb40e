/*
 * Wraps the fragment_preview_base layout: a carbon RelativeLayout root holding two LinearLayout
 * containers, a CusErrHandVv, a NestedScrollView and a LinearLayout with ID sdui_body_container.
 * bind finds all five in a fixed order and fails on the first one absent, naming its ID. The
 * fields then give direct access to each view without further lookups.
 */
package com.ralratra.sdui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import carbon.widget.LinearLayout;
import carbon.widget.RelativeLayout;

import com.ralratra.sdui.R;
import com.ralratra.sdui.internal.ui.cvv.CusErrHandVv;

/**
 * DataBinding class to get widgets in the layout by ID.
 */
public final class PreviewBaseBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  /**
   * Found under ID cta_container_bottom. Field names differ from the layout IDs; for example,
   * bodyContainer comes from sdui_body_container.
   */
  @NonNull
  public final LinearLayout ctaContainerBottom;

  @NonNull
  public final LinearLayout ctaContainerFloating;

  @NonNull
  public final CusErrHandVv errorHandlingView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final LinearLayout bodyContainer;

  /**
   * Keeps the six views as given without checks; only bind proves each was found.
   */
  public PreviewBaseBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout ctaContainerBottom, @NonNull LinearLayout ctaContainerFloating,
      @NonNull CusErrHandVv errorHandlingView, @NonNull NestedScrollView scrollView,
      @NonNull LinearLayout bodyContainer) {
    this.rootView = rootView;
    this.ctaContainerBottom = ctaContainerBottom;
    this.ctaContainerFloating = ctaContainerFloating;
    this.errorHandlingView = errorHandlingView;
    this.scrollView = scrollView;
    this.bodyContainer = bodyContainer;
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

  @NonNull
  public static PreviewBaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreviewBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater create matching layout parameters while attachToRoot
    // stays false.
    View root = inflater.inflate(R.layout.fragment_preview_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreviewBaseBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so after a break it holds the ID that came back null.
    // For instance, with error_handling_view missing, the message names error_handling_view.
    missingId: {
      id = R.id.cta_container_bottom;
      LinearLayout ctaContainerBottom = ViewBindings.findChildViewById(rootView, id);
      if (ctaContainerBottom == null) {
        break missingId;
      }

      id = R.id.cta_container_floating;
      LinearLayout ctaContainerFloating = ViewBindings.findChildViewById(rootView, id);
      if (ctaContainerFloating == null) {
        break missingId;
      }

      id = R.id.error_handling_view;
      // A view of another class under error_handling_view would fail this assignment with
      // ClassCastException.
      CusErrHandVv errorHandlingView = ViewBindings.findChildViewById(rootView, id);
      if (errorHandlingView == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.sdui_body_container;
      LinearLayout bodyContainer = ViewBindings.findChildViewById(rootView, id);
      if (bodyContainer == null) {
        break missingId;
      }

      // The root must be a carbon RelativeLayout; any other class fails this cast after all five
      // lookups.
      return new PreviewBaseBinding((RelativeLayout) rootView, ctaContainerBottom,
          ctaContainerFloating, errorHandlingView, scrollView, bodyContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
