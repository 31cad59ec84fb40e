/*
 * Gives typed access to the vehicle_photo_button layout: two AppCompatImageViews with ids
 * element_1 and element_2 and a CircleImageView for the photo, all under a platform RelativeLayout
 * root. inflate creates and optionally attaches the view tree, then bind resolves the three
 * children by id. The binding is built only when all three exist.
 */
package com.ralratra.sdui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralratra.sdui.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class VehiclePhotoButtonBinding implements ViewBinding {
  public final RelativeLayout rootView;

  /**
   * Bound from id element_1; element2View likewise comes from element_2.
   */
  public final AppCompatImageView element1View;

  public final AppCompatImageView element2View;

  public final CircleImageView vehiclePhoto;

  public VehiclePhotoButtonBinding(RelativeLayout rootView,
      AppCompatImageView element1View, AppCompatImageView element2View,
      CircleImageView vehiclePhoto) {
    this.rootView = rootView;
    this.element1View = element1View;
    this.element2View = element2View;
    this.vehiclePhoto = vehiclePhoto;
  }

  public RelativeLayout getRootLayout() {
    return rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static VehiclePhotoButtonBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static VehiclePhotoButtonBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can create layout params; the root is added once, by
    // the addView below, and only when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.vehicle_photo_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static VehiclePhotoButtonBinding bind(View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // element_1 is checked before element_2 and vehicle_photo, so with element_2 and
      // vehicle_photo both absent, the error names element_2.
      id = R.id.element_1;
      AppCompatImageView element1View = ViewBindings.findChildViewById(rootView, id);
      if (element1View == null) {
        break missingId;
      }

      id = R.id.element_2;
      AppCompatImageView element2View = ViewBindings.findChildViewById(rootView, id);
      if (element2View == null) {
        break missingId;
      }

      id = R.id.vehicle_photo;
      CircleImageView vehiclePhoto = ViewBindings.findChildViewById(rootView, id);
      if (vehiclePhoto == null) {
        break missingId;
      }

      return new VehiclePhotoButtonBinding((RelativeLayout) rootView, element1View, element2View,
          vehiclePhoto);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
