/*
 * Fallback handler that TransformationFactory returns for an unknown or null type, so a caller can
 * apply any entry without first checking its type.
 */
package com.ralratra.sdui.internal.util.processor.lottie

import com.airbnb.lottie.LottieAnimationView
import com.ralratra.sdui.internal.comps.style.LottieStyle

/**
 * No-operation transformation used as default
 */
class NoOpTransformation : LottieTransformation() {
    override fun apply(
        lottieAnimationView: LottieAnimationView,
        transformation: LottieStyle.Transformation,
    ) {
        // Intentionally does nothing.
    }
}
