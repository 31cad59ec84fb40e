package com.ralratra.sdui.internal.util.processor.image

import android.graphics.Bitmap
import com.ralratra.sdui.internal.comps.style.ImageStyle.Transformation
import com.ralratra.sdui.internal.ext.trimColor

/**
 * Passes color value 0 to trimColor and ignores the transformation's settings; a null bitmap stays
 * null.
 */
internal class CropEmptySpaceTransformer : ImageTransformer() {
    override fun transform(bitmap: Bitmap?, transformation: Transformation): Bitmap? {
        return bitmap?.trimColor(0)
    }
}
