/*
 * A right-aligned label that shows counts with part of the text coloured. At construction the
 * given text gets red over the range 0 to 1, and an optional bottom padding in dp is applied.
 * setCountText and setRemainingText later replace the text, with colours looked up in
 * ColorPalette.
 */
package com.ralratra.sdui.internal.ui.cvv

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.comps.palette.ColorPalette
import com.ralratra.sdui.internal.ext.dpToPx
import com.ralratra.sdui.internal.util.AppUtils

internal class CountTextView @JvmOverloads constructor(
    context: Context,
    mText : String,
    mPaddingBottom: String? = null,
) :
    AppCompatTextView(context) {

    init {
        text = AppUtils.helpers.colorSpan(mText, 0, 1, Color.RED)

        /*Setup gravity to the end*/
        gravity = Gravity.END

        mPaddingBottom?.let {
            // The padding string is parsed as a whole number of dp; a non-numeric value throws
            // NumberFormatException.
            setPadding(4.dpToPx(), 0, 0, mPaddingBottom.toInt().dpToPx())
        } ?: kotlin.run {
            setPadding(4.dpToPx(), 0, 0, 0)
        }
    }


    /*3/10*/
    fun setCountText(filledCount: Int, minCount: Int, maxCount: Int){
        val msg = "${filledCount}/${maxCount}"

        val sRed: String = ColorPalette.findColor("system-red")!!
        var color = Color.parseColor(sRed)

        // With filled 3, min 2, max 10 the text is "3/10" and "3" is green; with filled 1 it stays
        // red.
        if (filledCount >= minCount){
            val sGreen: String = ColorPalette.findColor("system-green")!!
            color = Color.parseColor(sGreen)
        }

        // Only the part before the slash, the filled count, is coloured.
        text = AppUtils.helpers.colorSpan (msg, 0, msg.indexOf("/"), color)

    }

    fun setRemainingText(leftCount: Int){
        val msg = "${AppUtils.helpers.getString(R.string.label_photoBatchUpload_remaining)}: $leftCount"

        val sRed: String = ColorPalette.findColor("system-red")!!
        val color = Color.parseColor(sRed)

        // Colours from just after the colon to the end, so " 5" including its leading space.
        text = AppUtils.helpers.colorSpan (msg, msg.indexOf(":") + 1, msg.length, color)
    }

}
