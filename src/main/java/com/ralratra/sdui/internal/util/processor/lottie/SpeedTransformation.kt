/*
 * Applies a speed transformation by passing the entry's speedMultiplier straight to the view's
 * setSpeed; TransformationFactory returns it for the "setSpeed" type.
 */
package com.ralratra.sdui.internal.util.processor.lottie

import com.airbnb.lottie.LottieAnimationView
import com.ralratra.sdui.internal.comps.style.LottieStyle

/**
 * Speed transformation for setting Lottie animation speed
 */
class SpeedTransformation : LottieTransformation() {
    override fun apply(
        lottieAnimationView: LottieAnimationView,
        transformation: LottieStyle.Transformation,
    ) {
        lottieAnimationView.setSpeed(transformation.speedMultiplier)
    }
}
