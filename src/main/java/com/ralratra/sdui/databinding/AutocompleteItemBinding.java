/*
 * Wraps the views of the autocomplete_item layout: a carbon ConstraintLayout root holding a
 * LinearLayout and a RecyclerView. inflate builds the tree and passes it to bind. bind looks up
 * each child once and keeps it in a final field.
 */
package com.ralratra.sdui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import carbon.widget.ConstraintLayout;
import carbon.widget.LinearLayout;
import carbon.widget.RecyclerView;

import com.ralratra.sdui.R;

/**
 * DataBinding class to get widgets in the layout by ID.
 */
public final class AutocompleteItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final RecyclerView recyclerView;

  public AutocompleteItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout container, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.container = container;
    this.recyclerView = recyclerView;
  }

  /**
   * Returns the same object as getRoot, but typed as the carbon ConstraintLayout, so callers need
   * no cast.
   */
  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AutocompleteItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AutocompleteItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false, so the parent only supplies layout parameters. When
    // attachToParent is true, the root is added by hand, and that step needs a non-null parent.
    View root = inflater.inflate(R.layout.autocomplete_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AutocompleteItemBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before the lookup, so a break leaves id on the first view not
    // found. For example, it names mRecyclerView when only that view is absent.
    missingId: {
      id = R.id.mContainer;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.mRecyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new AutocompleteItemBinding((ConstraintLayout) rootView, container, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
