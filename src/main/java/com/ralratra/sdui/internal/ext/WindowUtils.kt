/*
 * Activity window helpers that read the status bar height and draw content under a transparent
 * status bar with a light background style.
 */
package com.ralratra.sdui.internal.ext

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.core.view.WindowCompat

internal fun Activity.getStatusBarHeight(): Int {
    try {
        // A missing system dimen yields id 0, and getDimensionPixelSize then throws, which leads
        // to the 40 dp fallback.
        val resId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return resources.getDimensionPixelSize(resId)
    } catch (exception: Exception) {
        exception.printStackTrace()
    }
    return 40.dpToPx()
}
internal fun Activity.setImmersive(hideNavigationBar: Boolean = false) {
    // Below API 23 the call does nothing, since the light status bar flag needs that level.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // The light status bar flag gives dark status icons; hideNavigationBar adds
            // HIDE_NAVIGATION to the same flag set.
            decorView.systemUiVisibility = if (hideNavigationBar) {
                (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            } else {
                (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            }
            statusBarColor = Color.TRANSPARENT
        }
        WindowCompat.setDecorFitsSystemWindows(this.window, true)
    }
}
