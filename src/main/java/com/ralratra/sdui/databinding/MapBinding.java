/*
 * Wraps the fragment_map layout: a carbon LinearLayout root and a FragmentContainerView with ID
 * map. bind finds that container and keeps the root under two fields. When the container is
 * absent, it throws an exception naming map.
 */
package com.ralratra.sdui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import carbon.widget.LinearLayout;

import com.ralratra.sdui.R;

/**
 * DataBinding class to get widgets in the layout by ID.
 */
public final class MapBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Found by ID map; the binding holds only the container view, not any fragment placed inside it.
   */
  @NonNull
  public final FragmentContainerView mapContainer;

  /**
   * Same object as rootView; it comes from casting the root, not from a lookup.
   */
  @NonNull
  public final LinearLayout rootLayout;

  public MapBinding(@NonNull LinearLayout rootView,
      @NonNull FragmentContainerView mapContainer, @NonNull LinearLayout rootLayout) {
    this.rootView = rootView;
    this.mapContainer = mapContainer;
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
  public static MapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always inflates without attaching, so bind sees the layout's own root rather than the
    // parent. Adding to the parent happens separately when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.map;
      FragmentContainerView mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      LinearLayout rootLayout = (LinearLayout) rootView;

      return new MapBinding((LinearLayout) rootView, mapContainer, rootLayout);
    }
    // Reached only through a break, with id still set to map.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
