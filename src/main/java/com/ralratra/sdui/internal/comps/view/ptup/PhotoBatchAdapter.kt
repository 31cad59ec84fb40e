/*
 * Shows a list of image URLs in a RecyclerView. An empty string entry stands for the add-photo
 * slot; any other entry is an uploaded photo with a delete button. The constructor reads the
 * height, corner radii and icon URLs from the component's style once, with defaults for missing
 * values, and each bind step uses them. Image and delete taps go to the caller's
 * PhotoClickListener with the row position, and the listener decides what they do. In preview mode
 * the delete button is hidden on every row.
 */
package com.ralratra.sdui.internal.comps.view.ptup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import carbon.widget.RelativeLayout
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.comps.model.PhotoUploadComponent
import com.ralratra.sdui.internal.ext.applyCornerStyle
import com.ralratra.sdui.internal.ext.dpToPx
import com.ralratra.sdui.internal.ext.withGlide
import com.ralratra.sdui.internal.util.CornerTransform

class PhotoBatchAdapter(
    var context: Context,
    var isPreviewMode: Boolean,
    var pcPhotoBatchUpload: PhotoUploadComponent?,
    var images: ArrayList<String>,
    onItemClickListener: PhotoClickListener
) :
    RecyclerView.Adapter<PhotoBatchAdapter.PhotoViewHolder>() {
    var itemClickListener: PhotoClickListener
    /**
     * Row height in dp, turned into pixels only when a row is created, so the default of 80 gives
     * 80.dpToPx() pixels.
     */
    var imageHeight = 0
    /**
     * Corner radii are stored in pixels: a style radius such as 8.5 is truncated to 8 and then
     * converted, and a missing radius becomes 3 dp.
     */
    var cornerTopLeft: Int = 0
    var cornerTopRight: Int = 0
    var cornerBottomLeft: Int = 0
    var cornerBottomRight: Int = 0
    var addImageUrl: String? = null
    var deleteIconUrl: String? = null

    init {
        this.itemClickListener = onItemClickListener
        imageHeight = pcPhotoBatchUpload?.style?.imageHeight ?: 80
        cornerTopLeft = pcPhotoBatchUpload?.style?.componentCorners?.cornerRadiusTopLeft?.toInt()
            ?.dpToPx() ?: 3.dpToPx()
        cornerTopRight = pcPhotoBatchUpload?.style?.componentCorners?.cornerRadiusTopRight?.toInt()
            ?.dpToPx() ?: 3.dpToPx()
        cornerBottomLeft = pcPhotoBatchUpload?.style?.componentCorners?.cornerRadiusBottomLeft?.toInt()
            ?.dpToPx() ?: 3.dpToPx()
        cornerBottomRight = pcPhotoBatchUpload?.style?.componentCorners?.cornerRadiusBottomRight?.toInt()
            ?.dpToPx() ?: 3.dpToPx()
        // Both URLs become an empty string, not null, when the style leaves them unset.
        addImageUrl = pcPhotoBatchUpload?.style?.placeholderImageUrl ?: ""
        deleteIconUrl = pcPhotoBatchUpload?.style?.deletePhotoButtonIconUrl ?: ""
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PhotoViewHolder {
        val inflater = LayoutInflater.from(context)
        val photoView: View = inflater.inflate(R.layout.pact_sdk_image_item, parent, false)
        // The cast needs the layout's root to be this RelativeLayout type, and setHeight on it
        // gives every row the configured height.
        val sliderView: RelativeLayout = photoView as RelativeLayout
        sliderView.setHeight(imageHeight.dpToPx())
        // Corner styling for the row container, separate from the image corners that
        // onBindViewHolder applies.
        pcPhotoBatchUpload?.style?.imageCorners?.let { applyCornerStyle(sliderView, it) }
        return PhotoViewHolder(photoView)
    }

    override fun getItemCount(): Int {
        return images.size
    }

    /**
     * This code is used to show either select photo button or uploaded photo
     */
    override fun onBindViewHolder(holderPC: PhotoViewHolder, position: Int) {
        val imageView = holderPC.imageView
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // An empty entry is the add-photo slot: it has no delete button and shows the placeholder
        // URL with fixed 3 dp corners instead of the configured radii.
        if (images[position].isEmpty()) {
            holderPC.deleteView.visibility = View.GONE
            context.withGlide()
                ?.load(addImageUrl)
                ?.placeholder(R.drawable.image_place_holder)
                ?.transform(CenterCrop(), RoundedCorners(3.dpToPx()))
                ?.into(imageView)
        } else {
            holderPC.deleteView.visibility = View.VISIBLE
            // The listener is set again on every bind, so a recycled view reports the position it
            // was last bound to.
            holderPC.deleteView.setOnClickListener { view: View? ->
                itemClickListener.onDeleteClick(
                    holderPC.deleteView,
                    position
                )
            }
            context.withGlide()
                ?.load(deleteIconUrl)
                ?.placeholder(R.drawable.icon_delete)
                ?.into(holderPC.deleteView)
            context.withGlide()
                ?.load(images[position])
                ?.placeholder(R.drawable.image_place_holder)
                ?.transform(
                    CenterCrop(),
                    CornerTransform(
                        context,
                        cornerTopLeft,
                        cornerTopRight,
                        cornerBottomRight,
                        cornerBottomLeft
                    )
                )
                ?.into(imageView)
        }
        // This check runs after both branches, so preview mode overrides the VISIBLE state set for
        // uploaded photos.
        if (isPreviewMode) {
            holderPC.deleteView.visibility = View.GONE
        }
        // Both the add slot and the photos get this listener; the receiver tells them apart by
        // position.
        imageView.setOnClickListener { view: View? ->
            itemClickListener.onImageClick(
                holderPC.imageView,
                position
            )
        }
    }

    class PhotoViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.imageView)
        val deleteView: ImageView = view.findViewById(R.id.deleteView)
    }

    interface PhotoClickListener {
        fun onImageClick(view: View, position: Int)
        fun onDeleteClick(view: View?, position: Int)
    }
}
