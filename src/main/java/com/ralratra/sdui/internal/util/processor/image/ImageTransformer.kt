package com.ralratra.sdui.internal.util.processor.image

import android.graphics.Bitmap
import com.ralratra.sdui.internal.comps.style.ImageStyle.Transformation

/**
 * Base for one pipeline step, mapping a nullable bitmap and its settings to a result.
 */
internal abstract class ImageTransformer {
    abstract fun transform(bitmap: Bitmap?, transformation: Transformation): Bitmap?
}
