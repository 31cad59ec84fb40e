package com.ralratra.sdui.internal.util.processor.image

import android.content.Context
import android.graphics.Bitmap
import com.ralratra.sdui.internal.comps.style.ImageStyle.Transformation
import com.ralratra.sdui.internal.ext.withGlide

/**
 * Loads an image from a URL and runs it through the listed transformations in order.
 */
internal class BitmapPipeline(val context: Context, private val url: String?, private val transformations: ArrayList<Transformation>?) {

    fun process(): Bitmap? {
        if (url.isNullOrEmpty()) return null
        // The load blocks the calling thread until Glide returns the bitmap.
        var bitmap: Bitmap? = loadBitmap(url)
        transformations?.forEach { trans ->
            bitmap?.let {
                val transformer = TransformerFactory.createTransformer(trans.transformationType)
                bitmap = transformer.transform(bitmap, trans)
            }
        }
        return bitmap
    }

    private fun loadBitmap(url: String): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            bitmap = context.withGlide()?.asBitmap()?.load(url)?.submit()?.get()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap
    }
}
