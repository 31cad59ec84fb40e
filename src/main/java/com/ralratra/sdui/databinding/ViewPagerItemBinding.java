/*
 * Binds the item_view_pager layout: an AppCompatImageView and title and subtitle TextViews inside
 * a platform LinearLayout root, which is also exposed as slideLayout. inflate builds the tree,
 * optionally attaches it to a parent and hands it to bind. bind finds the three children by id in
 * order and only then creates the binding, so every field comes from the same tree.
 */
package com.ralratra.sdui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralratra.sdui.R;

public final class ViewPagerItemBinding implements ViewBinding {
  public final LinearLayout rootView;

  public final AppCompatImageView slideImageView;

  /**
   * Same object as rootView: it is cast from the root rather than found by id, so it needs no
   * lookup and cannot cause a missing-id error.
   */
  public final LinearLayout slideLayout;

  public final TextView slideSubtitleView;

  public final TextView slideTitleView;

  public ViewPagerItemBinding(LinearLayout rootView,
      AppCompatImageView slideImageView, LinearLayout slideLayout,
      TextView slideSubtitleView, TextView slideTitleView) {
    this.rootView = rootView;
    this.slideImageView = slideImageView;
    this.slideLayout = slideLayout;
    this.slideSubtitleView = slideSubtitleView;
    this.slideTitleView = slideTitleView;
  }

  public LinearLayout getRootLayout() {
    return rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static ViewPagerItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ViewPagerItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_view_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ViewPagerItemBinding bind(View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.slide_image_view;
      AppCompatImageView slideImageView = ViewBindings.findChildViewById(rootView, id);
      if (slideImageView == null) {
        break missingId;
      }

      // Taken from the root itself, so id still holds slide_image_view here; a later missing
      // subtitle or title overwrites id before breaking, which keeps the reported name accurate.
      LinearLayout slideLayout = (LinearLayout) rootView;

      id = R.id.slide_subtitle_view;
      TextView slideSubtitleView = ViewBindings.findChildViewById(rootView, id);
      if (slideSubtitleView == null) {
        break missingId;
      }

      // For example, with slide_title_view missing but the other children present, id ends as
      // slide_title_view and the message names it.
      id = R.id.slide_title_view;
      TextView slideTitleView = ViewBindings.findChildViewById(rootView, id);
      if (slideTitleView == null) {
        break missingId;
      }

      return new ViewPagerItemBinding((LinearLayout) rootView, slideImageView, slideLayout,
          slideSubtitleView, slideTitleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
