/*
 * Wraps the platform password transformation so that its bullet mask characters show as black
 * circles. getTransformation takes the masked text from PasswordTransformationMethod and returns a
 * MaskedCharSequence. On every get, that sequence swaps each U+2022 bullet for U+25CF and passes
 * any other character, such as one still left visible, through unchanged.
 */
package com.ralratra.sdui.internal.util

import android.text.method.PasswordTransformationMethod
import android.view.View

internal class PasswordMaskTransformation : PasswordTransformationMethod() {
    override fun getTransformation(
        source: CharSequence,
        view: View
    ): CharSequence {
        return MaskedCharSequence(
            super.getTransformation(source, view)
        )
    }

    class MaskedCharSequence(
        private val source: CharSequence
    ) : CharSequence {
        val bullet = '\u2022'
        val blackCircle = '\u25cf'

        override val length: Int
            get() = source.length

        override fun get(index: Int): Char = maskedCharAt(index)

        override fun subSequence(startIndex: Int, endIndex: Int): CharSequence {
            return source.subSequence(startIndex, endIndex)
        }

        // Shows the platform's bullet mask as a black circle instead
        private fun maskedCharAt(index: Int): Char {
            return if (source[index] == bullet) {
                blackCircle
            } else {
                source[index]
            }
        }
    }
}
