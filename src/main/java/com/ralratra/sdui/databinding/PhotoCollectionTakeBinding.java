/*
 * Wraps the activity_photo_collection_take layout: an androidx ConstraintLayout root with ten
 * required children. These include a CameraX PreviewView, a PhotoView, and several ImageViews and
 * containers. bind looks up each child in a fixed order and returns a binding only when all ten
 * exist. The first one not found stops the search and is named in the exception. Callers then
 * reach every child through the final fields without further lookups.
 */
package com.ralratra.sdui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.ralratra.sdui.R;

/**
 * DataBinding class to get widgets in the layout by ID.
 */
public final class PhotoCollectionTakeBinding implements ViewBinding {
  /**
   * Uses the androidx ConstraintLayout, unlike the carbon one in the autocomplete bindings, so the
   * root cast below expects that class.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout actionsContainer;

  @NonNull
  public final PreviewView cameraView;

  @NonNull
  public final ConstraintLayout cameraViewContainer;

  @NonNull
  public final ImageView iconBack;

  @NonNull
  public final ImageView iconDelete;

  @NonNull
  public final LinearLayout photoIndicationContainer;

  @NonNull
  public final PhotoView previewImageView;

  @NonNull
  public final ConstraintLayout previewViewContainer;

  @NonNull
  public final ImageView takePhotoImageView;

  @NonNull
  public final RelativeLayout toolBarContainer;

  /**
   * Takes all eleven views in the same order as the fields. The constructor checks none of them,
   * so direct callers must supply the found views themselves.
   */
  public PhotoCollectionTakeBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout actionsContainer, @NonNull PreviewView cameraView,
      @NonNull ConstraintLayout cameraViewContainer, @NonNull ImageView iconBack,
      @NonNull ImageView iconDelete, @NonNull LinearLayout photoIndicationContainer,
      @NonNull PhotoView previewImageView, @NonNull ConstraintLayout previewViewContainer,
      @NonNull ImageView takePhotoImageView, @NonNull RelativeLayout toolBarContainer) {
    this.rootView = rootView;
    this.actionsContainer = actionsContainer;
    this.cameraView = cameraView;
    this.cameraViewContainer = cameraViewContainer;
    this.iconBack = iconBack;
    this.iconDelete = iconDelete;
    this.photoIndicationContainer = photoIndicationContainer;
    this.previewImageView = previewImageView;
    this.previewViewContainer = previewViewContainer;
    this.takePhotoImageView = takePhotoImageView;
    this.toolBarContainer = toolBarContainer;
  }

  /**
   * Same object as getRoot, typed as the ConstraintLayout so no cast is needed.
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
  public static PhotoCollectionTakeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoCollectionTakeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout parameters. If attachToParent is true and the
    // parent is null, the call fails at addView.
    View root = inflater.inflate(R.layout.activity_photo_collection_take, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoCollectionTakeBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in field order and each sets id first, so the message names the earliest
    // absent view. For example, with cameraView missing it names cameraView, even if later views
    // are missing too.
    missingId: {
      id = R.id.actionsContainer;
      LinearLayout actionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionsContainer == null) {
        break missingId;
      }

      id = R.id.cameraView;
      // The result is assigned straight to the declared type, so a view of another class under
      // this ID fails with ClassCastException rather than at the null check.
      PreviewView cameraView = ViewBindings.findChildViewById(rootView, id);
      if (cameraView == null) {
        break missingId;
      }

      id = R.id.cameraViewContainer;
      ConstraintLayout cameraViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (cameraViewContainer == null) {
        break missingId;
      }

      id = R.id.iconBack;
      ImageView iconBack = ViewBindings.findChildViewById(rootView, id);
      if (iconBack == null) {
        break missingId;
      }

      id = R.id.iconDelete;
      ImageView iconDelete = ViewBindings.findChildViewById(rootView, id);
      if (iconDelete == null) {
        break missingId;
      }

      id = R.id.photoIndicationContainer;
      LinearLayout photoIndicationContainer = ViewBindings.findChildViewById(rootView, id);
      if (photoIndicationContainer == null) {
        break missingId;
      }

      id = R.id.previewImageView;
      PhotoView previewImageView = ViewBindings.findChildViewById(rootView, id);
      if (previewImageView == null) {
        break missingId;
      }

      id = R.id.previewViewContainer;
      ConstraintLayout previewViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewViewContainer == null) {
        break missingId;
      }

      id = R.id.takePhotoImageView;
      ImageView takePhotoImageView = ViewBindings.findChildViewById(rootView, id);
      if (takePhotoImageView == null) {
        break missingId;
      }

      id = R.id.toolBarContainer;
      RelativeLayout toolBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolBarContainer == null) {
        break missingId;
      }

      // Fails with ClassCastException if the root is not an androidx ConstraintLayout, even after
      // all ten children were found.
      return new PhotoCollectionTakeBinding((ConstraintLayout) rootView, actionsContainer,
          cameraView, cameraViewContainer, iconBack, iconDelete, photoIndicationContainer,
          previewImageView, previewViewContainer, takePhotoImageView, toolBarContainer);
    }
    // getResourceName gives the ID's full name, so the message identifies the view by the ID used
    // in the layout file.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
