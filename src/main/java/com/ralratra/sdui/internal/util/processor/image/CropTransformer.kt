package com.ralratra.sdui.internal.util.processor.image

import android.graphics.Bitmap
import com.ralratra.sdui.internal.comps.style.ImageStyle.Transformation
import com.ralratra.sdui.internal.ext.cropToRatio

/**
 * Crops to the transformation's aspect ratio, returning the bitmap unchanged when no ratio is
 * given.
 */
internal class CropTransformer : ImageTransformer() {
    override fun transform(bitmap: Bitmap?, transformation: Transformation): Bitmap? {
        val aspectRatio = transformation.cropAspectRatio ?: return bitmap

        // A missing side falls back to the bitmap's own size, so a ratio with only width 16 on a
        // 400×300 bitmap becomes 16 by 300.
        val targetWidth = aspectRatio.width ?: (bitmap?.width?.toFloat())
        val targetHeight = aspectRatio.height ?: (bitmap?.height?.toFloat())
        return bitmap?.cropToRatio(targetWidth, targetHeight)
    }
}
