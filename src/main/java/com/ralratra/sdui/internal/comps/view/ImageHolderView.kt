/*
 * Shows a remote image at a fixed height, with a width that follows the image's aspect ratio,
 * after running it through a chain of transformations. The constructor only records the URL, the
 * height (128 by default) and the transformation list. applyStyle does the work in two independent
 * steps. First, Glide fetches the raw bitmap to learn its size and then adds the image view with
 * matching dimensions. Second, a coroutine builds the processed bitmap off the main thread and
 * puts it into that view.
 */
package com.ralratra.sdui.internal.comps.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import carbon.widget.LinearLayout
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.ralratra.sdui.internal.comps.model.ImageModel
import com.ralratra.sdui.internal.comps.style.ImageStyle
import com.ralratra.sdui.internal.ext.applyBorder
import com.ralratra.sdui.internal.ext.applyLayoutStyle
import com.ralratra.sdui.internal.ext.applySpacing
import com.ralratra.sdui.internal.ext.dpToPx
import com.ralratra.sdui.internal.ext.withGlide
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.internal.util.processor.image.BitmapPipeline
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal class ImageHolderView(
    private val context: Context,
    pcImageHolder: ImageModel? = null,
) : LinearLayout(context), StyledLifecycleView<ImageStyle> {

    /* ╔════════════════════════════════════════════╗
       ║ Member variables                           ║
       ╚════════════════════════════════════════════╝ */
    override val lifecycleRegistry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    /**
     * The view is created up front but only added to the layout once Glide reports the bitmap
     * size, so the processed bitmap may be set on it before it is attached.
     */
    val mImageView: AppCompatImageView = AppCompatImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_INSIDE
    }
    /**
     * Transformations from the model, or an empty list when the model or its style is absent; they
     * are passed unchanged to BitmapPipeline.
     */
    private var filters: ArrayList<ImageStyle.Transformation> = pcImageHolder?.style?.transformations ?: arrayListOf()
    private var imageUrl: String
    private var maxSize: Int
    private var scaledWidth = 0
    private var screenWidth: Int
    private var bitmapWidth = 0
    private var bitmapHeight = 0

    /* ╔════════════════════════════════════════════╗
       ║ Constructors                               ║
       ╚════════════════════════════════════════════╝ */
    init {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams as LayoutParams
        gravity = Gravity.CENTER
        imageUrl = pcImageHolder?.style?.imageUrl ?: ""
        // Target display height in dp; applyStyle derives the width from it.
        maxSize = pcImageHolder?.style?.height ?: 128
        screenWidth = AppUtils.getContentSizeDp(context).first
    }

    /* ╔════════════════════════════════════════════╗
       ║ Public exposed functions                   ║
       ╚════════════════════════════════════════════╝ */
    override fun applyStyle(pactComponentStyle: ImageStyle) {
        applyLayoutStyle(pactComponentStyle.size)
        applySpacing(pactComponentStyle.spacing)
        applyBorder(pactComponentStyle.border)
        // This request only measures the bitmap, and skipMemoryCache keeps that bitmap out of
        // Glide's memory cache.
        context.withGlide()?.asBitmap()?.load(imageUrl)?.skipMemoryCache(true)?.into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                bitmapWidth = bitmap.width
                bitmapHeight = bitmap.height
                // Integer math keeps the aspect ratio at height maxSize. A 300 by 200 bitmap with
                // the default 128 gives 128 * 300 / 200 = 192 dp wide, and any remainder is
                // dropped.
                scaledWidth = maxSize * bitmapWidth / bitmapHeight
                val params = LayoutParams(scaledWidth.dpToPx(), maxSize.dpToPx())
                params.gravity = Gravity.CENTER
                addView(mImageView, params)
            }

            override fun onLoadCleared(placeholder: Drawable?) {
                // Optional: Handle when resource is not used anymore
            }
        })
        // lifecycleScope is tied to this view's lifecycleRegistry, so the processing is cancelled
        // when that lifecycle reaches DESTROYED.
        lifecycleScope.launch {
            // Decoding and filtering run on the IO dispatcher, and the result comes back to the
            // scope's main dispatcher before it touches the view.
            val bitmap = async(Dispatchers.IO) { BitmapPipeline(context, imageUrl, filters).process() }.await()
            // A null result leaves the view without an image, still at the size computed from
            // Glide's bitmap.
            if (bitmap == null) return@launch
            mImageView.setImageBitmap(bitmap)
        }
    }
}
