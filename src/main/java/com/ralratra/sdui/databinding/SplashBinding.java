/*
 * Wraps the activity_splash layout: a carbon RelativeLayout root holding a CusErrHandVv, a
 * TextView, a LinearLayout and a GifTextureView. bind finds the four in a fixed order and throws
 * at the first one missing, naming its ID. Otherwise all four are kept in final fields.
 */
package com.ralratra.sdui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import carbon.widget.RelativeLayout;

import com.ralratra.sdui.R;
import com.ralratra.sdui.internal.ui.cvv.CusErrHandVv;

import pl.droidsonroids.gif.GifTextureView;

/**
 * DataBinding class to get widgets in the layout by ID.
 */
public final class SplashBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final CusErrHandVv errorHandlingView;

  /**
   * Found under ID splash_app_info, not appInfo.
   */
  @NonNull
  public final TextView appInfo;

  @NonNull
  public final LinearLayout splashLayout;

  /**
   * Found under ID splash_logo and typed as the GifTextureView from pl.droidsonroids.gif.
   */
  @NonNull
  public final GifTextureView splashLogo;

  /**
   * Stores the views as given; only bind checks that each exists.
   */
  public SplashBinding(@NonNull RelativeLayout rootView,
      @NonNull CusErrHandVv errorHandlingView, @NonNull TextView appInfo,
      @NonNull LinearLayout splashLayout, @NonNull GifTextureView splashLogo) {
    this.rootView = rootView;
    this.errorHandlingView = errorHandlingView;
    this.appInfo = appInfo;
    this.splashLayout = splashLayout;
    this.splashLogo = splashLogo;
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
  public static SplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is given only for layout parameters. addView below attaches the root when asked
    // and needs that parent to be non-null.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go error_handling_view, splash_app_info, splash_layout, splash_logo. id tracks the
    // current one, so a break leaves it naming the first absent view.
    missingId: {
      id = R.id.error_handling_view;
      CusErrHandVv errorHandlingView = ViewBindings.findChildViewById(rootView, id);
      if (errorHandlingView == null) {
        break missingId;
      }

      id = R.id.splash_app_info;
      // Declared as android.widget.TextView, so any TextView subclass under this ID is accepted.
      TextView appInfo = ViewBindings.findChildViewById(rootView, id);
      if (appInfo == null) {
        break missingId;
      }

      id = R.id.splash_layout;
      LinearLayout splashLayout = ViewBindings.findChildViewById(rootView, id);
      if (splashLayout == null) {
        break missingId;
      }

      id = R.id.splash_logo;
      GifTextureView splashLogo = ViewBindings.findChildViewById(rootView, id);
      if (splashLogo == null) {
        break missingId;
      }

      // Fails with ClassCastException unless the root is a carbon RelativeLayout.
      return new SplashBinding((RelativeLayout) rootView, errorHandlingView, appInfo, splashLayout,
          splashLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
