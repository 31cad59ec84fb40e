package com.ralratra.sdui.internal.util.processor.image

import android.graphics.Bitmap
import com.ralratra.sdui.internal.comps.style.ImageStyle.Transformation
import com.ralratra.sdui.internal.ext.rotateBitmap

/**
 * Rotates the bitmap by the transformation's angle through the rotateBitmap extension; a null
 * bitmap yields null.
 */
internal class RotateTransformer : ImageTransformer() {
    override fun transform(bitmap: Bitmap?, transformation: Transformation): Bitmap? {
        return bitmap?.rotateBitmap(transformation.rotateAngle)
    }
}
