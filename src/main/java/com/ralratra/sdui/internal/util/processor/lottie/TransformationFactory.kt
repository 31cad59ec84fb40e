/*
 * Maps a transformation type string to a handler: "setSpeed" gives SpeedTransformation, and
 * anything else, including null, gives NoOpTransformation.
 */
package com.ralratra.sdui.internal.util.processor.lottie

class TransformationFactory {
    companion object {
        const val SET_SPEED_TYPE = "setSpeed"

        fun create(type: String?): LottieTransformation =
            if (type == SET_SPEED_TYPE) SpeedTransformation() else NoOpTransformation()
    }
}
