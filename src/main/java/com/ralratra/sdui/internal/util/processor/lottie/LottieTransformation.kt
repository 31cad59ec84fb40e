/*
 * Base type for handlers that apply one style transformation entry to a Lottie animation view;
 * TransformationFactory picks the subclass.
 */
package com.ralratra.sdui.internal.util.processor.lottie

import com.airbnb.lottie.LottieAnimationView
import com.ralratra.sdui.internal.comps.style.LottieStyle

abstract class LottieTransformation {
    abstract fun apply(
        lottieAnimationView: LottieAnimationView,
        transformation: LottieStyle.Transformation,
    )
}
