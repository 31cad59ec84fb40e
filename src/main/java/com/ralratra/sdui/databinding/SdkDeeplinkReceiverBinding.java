/*
 * Wraps the activity_sdk_deeplink_receiver layout, which exposes only its carbon RelativeLayout
 * root. bind does no lookups and needs only a non-null root of that class.
 */
package com.ralratra.sdui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import carbon.widget.RelativeLayout;

import com.ralratra.sdui.R;

/**
 * DataBinding class to get widgets in the layout by ID.
 */
public final class SdkDeeplinkReceiverBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  /**
   * The root is the single view held; nothing else is stored.
   */
  public SdkDeeplinkReceiverBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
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
  public static SdkDeeplinkReceiverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SdkDeeplinkReceiverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so the returned view is the layout's own root, which bind
    // then casts.
    View root = inflater.inflate(R.layout.activity_sdk_deeplink_receiver, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SdkDeeplinkReceiverBinding bind(@NonNull View rootView) {
    // Rejects a null root with a message naming the parameter. A root of another class fails at
    // the cast below instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new SdkDeeplinkReceiverBinding((RelativeLayout) rootView);
  }
}
