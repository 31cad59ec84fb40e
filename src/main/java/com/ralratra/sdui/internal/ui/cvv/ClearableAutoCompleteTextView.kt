/*
 * An auto-complete text field that can show a clear icon at its end edge and empty its text when
 * that icon is tapped. In init, the icon loaded from resources is replaced by a copy scaled to the
 * dp size passed in. showClearIcon and hideClearIcon do nothing unless erasable is true. While the
 * icon is shown, touches on it go to handleClearTouch and not to the normal text-view handling.
 * Whether suggestions filter is decided by comparing the text length with minFilterLength.
 */
package com.ralratra.sdui.internal.ui.cvv

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.core.content.res.ResourcesCompat
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.ext.dpToPx
import com.ralratra.sdui.internal.util.keyboard.KeyboardUtils

internal class ClearableAutoCompleteTextView(
    private val context: Context,
    val erasable : Boolean,
    clearIconSize : Int
) : AppCompatAutoCompleteTextView(context) {


    /**
     * Compared with the text length in enoughToFilter; 0 lets any text, even empty, start
     * filtering.
     */
    var minFilterLength = 0

    private val iconSize = clearIconSize.dpToPx()

    var clearIcon: BitmapDrawable = ResourcesCompat.getDrawable(
        resources,
        R.drawable.icon_clear, null
    ) as BitmapDrawable

    init {
        val bitmap = clearIcon.bitmap
        // Gives a square bitmap iconSize pixels wide, so intrinsicWidth in isTouchOnClearIcon
        // matches the scaled size.
        clearIcon = BitmapDrawable(resources, Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, true))
    }


    fun disableFiltering() {
        // enoughToFilter then passes only for text of Int.MAX_VALUE characters.
        minFilterLength = Int.MAX_VALUE
    }

    fun enableFiltering() {
        minFilterLength = 0
    }

    fun hideClearIcon() {
        if (erasable == false) return
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
    }

    fun hasClearIcon(): Boolean {
        // Slot 2 of the relative drawables is the end slot, where showClearIcon places the icon.
        return compoundDrawablesRelative[2] != null
    }

    fun showClearIcon() {
        if (erasable == false) return
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, clearIcon, null)
    }


    override fun enoughToFilter(): Boolean {
        return text.length >= minFilterLength
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touches while no icon is shown, or away from the icon, get default handling.
        if (!hasClearIcon() || !isTouchOnClearIcon(event)) return super.onTouchEvent(event)

        handleClearTouch(event)
        return true
    }

    fun handleClearTouch(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                // On release the text is emptied, focus and the keyboard stay so typing can go on,
                // and the icon is hidden.
                text?.clear()
                requestFocus()
                KeyboardUtils.forceShowKeyboard(context, this)
                hideClearIcon()
            }

            MotionEvent.ACTION_DOWN -> showClearIcon()
        }
    }

    fun isTouchOnClearIcon(event: MotionEvent): Boolean {
        return when (layoutDirection) {
            // In RTL the end is on the left. Otherwise, with width 300, paddingEnd 16 and a 48px
            // icon, only x > 236 hits.
            View.LAYOUT_DIRECTION_RTL -> event.x < paddingLeft + clearIcon.intrinsicWidth
            else -> event.x > width - clearIcon.intrinsicWidth - paddingEnd
        }
    }
}
