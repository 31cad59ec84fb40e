/*
 * Gives typed access to the pact_sdk_image_item layout: a carbon RelativeLayout root holding a
 * delete ImageView and an image ImageView. inflate creates the tree, optionally adds it to the
 * parent and passes it to bind, which resolves both children by id before building the binding.
 */
package com.ralratra.sdui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import carbon.widget.RelativeLayout;

import com.ralratra.sdui.R;

public final class PactSdkImageItemBinding implements ViewBinding {
  public final RelativeLayout rootView;

  public final ImageView deleteView;

  public final ImageView imageView;

  public PactSdkImageItemBinding(RelativeLayout rootView,
      ImageView deleteView, ImageView imageView) {
    this.rootView = rootView;
    this.deleteView = deleteView;
    this.imageView = imageView;
  }

  public RelativeLayout getRootLayout() {
    return rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static PactSdkImageItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PactSdkImageItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent must be non-null when attachToParent is true, since addView is called on it; the
    // inflater is always given false so the root is added at most once, below.
    View root = inflater.inflate(R.layout.pact_sdk_image_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PactSdkImageItemBinding bind(View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // deleteView is looked up before imageView, so when both are missing the exception names
      // deleteView's id.
      id = R.id.deleteView;
      ImageView deleteView = ViewBindings.findChildViewById(rootView, id);
      if (deleteView == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The cast requires the layout root to be carbon's RelativeLayout, not the platform one.
      return new PactSdkImageItemBinding((RelativeLayout) rootView, deleteView, imageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
