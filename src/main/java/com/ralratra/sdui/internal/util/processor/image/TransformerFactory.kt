package com.ralratra.sdui.internal.util.processor.image

/**
 * Maps a transformation type string to a new transformer instance on each call.
 */
internal class TransformerFactory {

    companion object {
        const val CROP = "crop"
        const val CROP_EMPTY_SPACE = "cropEmptySpace"
        const val ROTATE = "rotate"

        fun createTransformer(type: String?): ImageTransformer {
            // Matching is exact and case-sensitive, so "Crop", null or any unknown type falls to
            // the identity transformer and leaves the bitmap unchanged.
            return when (type) {
                CROP_EMPTY_SPACE -> {
                    CropEmptySpaceTransformer()
                }
                CROP -> {
                    CropTransformer()
                }
                ROTATE -> {
                    RotateTransformer()
                }
                else -> {
                    // fallback
                    IdentityTransformer()
                }
            }
        }
    }
}
