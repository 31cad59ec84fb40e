/*
 * Holds typed references to the views of the image_slider_item layout: a PhotoView, a progress bar
 * and the RelativeLayout root. Callers either inflate the layout through an inflate overload,
 * which ends in bind, or pass an already inflated root to bind directly. bind looks up each
 * required child by id and throws if one is absent, so the looked-up fields are never null.
 */
package com.ralratra.sdui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.ralratra.sdui.R;

public final class ImageSliderItemBinding implements ViewBinding {
  public final RelativeLayout rootView;

  public final PhotoView largeImageView;

  /**
   * Same object as rootView: bind assigns the root to this field instead of looking up a child.
   */
  public final RelativeLayout container;

  public final ProgressBar progressBar;

  public ImageSliderItemBinding(RelativeLayout rootView,
      PhotoView largeImageView, RelativeLayout container,
      ProgressBar progressBar) {
    this.rootView = rootView;
    this.largeImageView = largeImageView;
    this.container = container;
    this.progressBar = progressBar;
  }

  public RelativeLayout getRootLayout() {
    return rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static ImageSliderItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ImageSliderItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent is given only so the inflater can build layout params; the root is added to it once,
    // below, and only when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.image_slider_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ImageSliderItemBinding bind(View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.large_image_view;
      PhotoView largeImageView = ViewBindings.findChildViewById(rootView, id);
      if (largeImageView == null) {
        break missingId;
      }

      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.progress_view;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new ImageSliderItemBinding((RelativeLayout) rootView, largeImageView, container,
          progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
