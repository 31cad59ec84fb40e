/*
 * Builds new LinearLayout.LayoutParams for a SeekBar from a LayoutStyle: parsed width and height,
 * with MATCH_PARENT and WRAP_CONTENT used when parseSizeOrDefault gives its default, plus four
 * margins passed through toDpInt.
 */
package com.ralratra.sdui.internal.ext

import android.view.ViewGroup
import android.widget.SeekBar
import carbon.widget.LinearLayout
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.util.AppUtils

/**
 * Extension functions for applying style attributes to [SeekBar].
 */

internal fun SeekBar.applyLayoutStyle(layoutStyle: LayoutStyle) {
    val widthInt = AppUtils.helpers.parseSizeOrDefault(layoutStyle.width, ViewGroup.LayoutParams.MATCH_PARENT)
    val heightInt = AppUtils.helpers.parseSizeOrDefault(layoutStyle.height, ViewGroup.LayoutParams.WRAP_CONTENT)
    // The params are always LinearLayout's type, whatever the parent is.
    val layoutParams = LinearLayout.LayoutParams(widthInt, heightInt).apply {
        setMargins(
            AppUtils.helpers.toDpInt(layoutStyle.leftMargin),
            AppUtils.helpers.toDpInt(layoutStyle.topMargin),
            AppUtils.helpers.toDpInt(layoutStyle.rightMargin),
            AppUtils.helpers.toDpInt(layoutStyle.bottomMargin)
        )
    }
    // The new params replace any earlier size and margins on the bar.
    setLayoutParams(layoutParams)
}
