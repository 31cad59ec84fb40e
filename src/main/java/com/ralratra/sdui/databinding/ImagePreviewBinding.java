/*
 * Wraps the activity_image_preview layout: a LinearLayout root and a PhotoView child with ID
 * large_image_view. bind finds that child and reuses the root itself as rootLayout. When the
 * PhotoView is absent, it throws an exception naming the ID.
 */
package com.ralratra.sdui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.ralratra.sdui.R;

/**
 * DataBinding class to get widgets in the layout by ID.
 */
public final class ImagePreviewBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final PhotoView largeImageView;

  /**
   * Points to the same object as rootView; both are the layout root.
   */
  @NonNull
  public final LinearLayout rootLayout;

  public ImagePreviewBinding(@NonNull LinearLayout rootView, @NonNull PhotoView largeImageView,
      @NonNull LinearLayout rootLayout) {
    this.rootView = rootView;
    this.largeImageView = largeImageView;
    this.rootLayout = rootLayout;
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
  public static ImagePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImagePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters; addView below attaches the root when asked.
    View root = inflater.inflate(R.layout.activity_image_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImagePreviewBinding bind(@NonNull View rootView) {
    int id;
    // id is set before the lookup, so on a break it still names the missing view for the message.
    missingId: {
      id = R.id.large_image_view;
      PhotoView largeImageView = ViewBindings.findChildViewById(rootView, id);
      if (largeImageView == null) {
        break missingId;
      }

      LinearLayout rootLayout = (LinearLayout) rootView;

      return new ImagePreviewBinding((LinearLayout) rootView, largeImageView, rootLayout);
    }
    // Turns the numeric ID into its full resource name (package, type and entry) for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
