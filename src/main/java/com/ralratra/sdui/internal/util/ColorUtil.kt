package com.ralratra.sdui.internal.util

import android.graphics.Color

internal object ColorUtil {
    /**
     * Reads colours the way the server writes them, "#RRGGBBAA" (e.g. "#F6F7F8FF" is opaque), by
     * reordering them through AppUtils.normalizeColor; "#RRGGBB" and colour names pass through.
     * Throws IllegalArgumentException for text Color.parseColor cannot read.
     */
    fun parseColor(rgba: String): Int = Color.parseColor(AppUtils.helpers.normalizeColor(rgba))
}
