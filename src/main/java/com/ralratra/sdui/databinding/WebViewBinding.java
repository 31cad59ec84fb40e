/*
 * Wraps the activity_web_view layout: an android RelativeLayout root holding a plain View, a
 * ProgressBar, a LinearLayout and a WebView. bind looks them up in that order and throws an
 * exception naming the first ID not found. Otherwise it returns a binding holding all four plus
 * the root.
 */
package com.ralratra.sdui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralratra.sdui.R;

/**
 * DataBinding class to get widgets in the layout by ID.
 */
public final class WebViewBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  /**
   * Typed as a plain View, so a view of any class under ID line_top is accepted.
   */
  @NonNull
  public final View lineTop;

  /**
   * Found under ID progressbar, all lower case in the layout.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final WebView webView;

  /**
   * No checks here; only bind proves the views exist.
   */
  public WebViewBinding(@NonNull RelativeLayout rootView, @NonNull View lineTop,
      @NonNull ProgressBar progressBar, @NonNull LinearLayout titleBar, @NonNull WebView webView) {
    this.rootView = rootView;
    this.lineTop = lineTop;
    this.progressBar = progressBar;
    this.titleBar = titleBar;
    this.webView = webView;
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
  public static WebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating unattached keeps the layout's own root as the return value, which is what bind
    // expects to cast.
    View root = inflater.inflate(R.layout.activity_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebViewBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first. If webview alone is missing, the first three lookups succeed and
    // the message names webview.
    missingId: {
      id = R.id.line_top;
      View lineTop = ViewBindings.findChildViewById(rootView, id);
      if (lineTop == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.title_bar;
      LinearLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Expects an android.widget.RelativeLayout root, unlike the carbon RelativeLayout roots of
      // the splash and preview bindings. A root of another class fails with ClassCastException.
      return new WebViewBinding((RelativeLayout) rootView, lineTop, progressBar, titleBar, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
