/*
 * Exposes the views of the fragment_scanning layout: a DecoratedBarcodeView from the barcode
 * scanner library, a flash ImageView and a CusMaskPierceVv, all under a carbon LinearLayout root.
 * inflate builds and optionally attaches the tree, then bind resolves the three children in a
 * fixed order. The binding is constructed only once all three are present.
 */
package com.ralratra.sdui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import carbon.widget.LinearLayout;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.ralratra.sdui.R;
import com.ralratra.sdui.internal.ui.cvv.CusMaskPierceVv;

public final class ScanningBinding implements ViewBinding {
  public final LinearLayout rootView;

  public final DecoratedBarcodeView barcodeView;

  public final ImageView flashImage;

  public final CusMaskPierceVv maskPierceView;

  public ScanningBinding(LinearLayout rootView, DecoratedBarcodeView barcodeView,
      ImageView flashImage, CusMaskPierceVv maskPierceView) {
    this.rootView = rootView;
    this.barcodeView = barcodeView;
    this.flashImage = flashImage;
    this.maskPierceView = maskPierceView;
  }

  public LinearLayout getRootLayout() {
    return rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static ScanningBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ScanningBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent must be non-null when attachToParent is true; the inflater gets false so the root is
    // added only by the addView below.
    View root = inflater.inflate(R.layout.fragment_scanning, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ScanningBinding bind(View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // Lookups run barcode_view, flash_image, mask_pierce_view; the first absent one in that
      // order is the id reported, e.g. with flash_image and mask_pierce_view both missing, the
      // message names flash_image.
      id = R.id.barcode_view;
      DecoratedBarcodeView barcodeView = ViewBindings.findChildViewById(rootView, id);
      if (barcodeView == null) {
        break missingId;
      }

      id = R.id.flash_image;
      ImageView flashImage = ViewBindings.findChildViewById(rootView, id);
      if (flashImage == null) {
        break missingId;
      }

      id = R.id.mask_pierce_view;
      CusMaskPierceVv maskPierceView = ViewBindings.findChildViewById(rootView, id);
      if (maskPierceView == null) {
        break missingId;
      }

      return new ScanningBinding((LinearLayout) rootView, barcodeView, flashImage, maskPierceView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
