/*
 * Applies a LayoutStyle's size, margins and gravity to an ImageView and sets its tint. Width falls
 * back to -1 (match parent) and height to -2 (wrap content) whenever parseSizeOrDefault uses its
 * default.
 */
package com.ralratra.sdui.internal.ext

import android.view.ViewGroup
import android.widget.ImageView
import carbon.widget.LinearLayout
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.util.AppUtils

internal fun ImageView.applyLayoutStyle(
    layoutStyle: LayoutStyle
) {
    layoutParams = LinearLayout.LayoutParams(
        AppUtils.parseSizeOrDefault(layoutStyle.width, -1),
        AppUtils.parseSizeOrDefault(layoutStyle.height, -2)
    ).apply {
        val hm = AppUtils.toDpInt(layoutStyle.horizontalMargin)
        val vm = AppUtils.toDpInt(layoutStyle.verticalMargin)
        setMargins(hm, vm, hm, vm)
        gravity = AppUtils.alignmentToGravity(layoutStyle.alignment)
    }
}

/**
 * Unlike applyLayoutStyle, this mutates and installs the caller's params, sets no gravity, and
 * keeps their existing margins when includeMargins is false.
 */
internal fun ImageView.applyLayoutParams(
    layoutStyle: LayoutStyle,
    providedLayoutParams: ViewGroup.MarginLayoutParams,
    includeMargins: Boolean
) {
    providedLayoutParams.apply {
        width = AppUtils.parseSizeOrDefault(layoutStyle.width, -1)
        height = AppUtils.parseSizeOrDefault(layoutStyle.height, -2)
        if (includeMargins) {
            val hm = AppUtils.toDpInt(layoutStyle.horizontalMargin)
            val vm = AppUtils.toDpInt(layoutStyle.verticalMargin)
            setMargins(hm, vm, hm, vm)
        }
    }.also {
        layoutParams = it
    }
}

internal fun ImageView.setTintColor(
    tintColor: Int
) {
    // The tint is applied at draw time without creating a new bitmap, unlike tintBitmap.
    setColorFilter(tintColor)
}
