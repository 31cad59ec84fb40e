package com.ralratra.sdui.internal.util.processor.image

import android.graphics.Bitmap
import com.ralratra.sdui.internal.comps.style.ImageStyle.Transformation

/**
 * Returns the input bitmap as is; the factory uses it for unknown or null transformation types.
 */
internal class IdentityTransformer : ImageTransformer() {
    override fun transform(bitmap: Bitmap?, transformation: Transformation): Bitmap? {
        return bitmap
    }
}
