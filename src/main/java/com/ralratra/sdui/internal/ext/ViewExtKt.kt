package com.ralratra.sdui.internal.ext

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.util.TypedValue
import android.view.TouchDelegate
import android.view.View
import android.widget.TextView
import com.ralratra.sdui.internal.comps.style.unit.PaddingStyle
import com.ralratra.sdui.internal.comps.style.unit.TextStyle
import com.ralratra.sdui.internal.util.AppUtils

fun View.increaseHitArea(dp: Float) {
    // Uses system display metrics and truncates. For example, 8dp at density 2.0 gives 16px added
    // on each side.
    val px = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        Resources.getSystem().displayMetrics
    ).toInt()

    // The cast throws if the view has no parent yet or the parent is not a View, so call this only
    // after the view is attached.
    val parentView = this.parent as View

    // Posted so the hit rect is read after the parent's layout pass. Before layout, getHitRect
    // gives an empty or stale rect.
    parentView.post {
        setExpandedTouchDelegate(
            view = this@increaseHitArea,
            px = px,
            parentView = parentView
        )
    }
}

private fun setExpandedTouchDelegate(
    view: View,
    px: Int,
    parentView: View
) {
    // This is the view this touch delegate is applied on
    val hitRect = Rect()
    view.getHitRect(hitRect)  // Get the hit rectangle of the view
    hitRect.top -= px         // Increase the top bound (increase the hit rectangle)
    hitRect.left -= px        // Increase the left bound (increase the hit rectangle)
    hitRect.bottom += px      // Increase the bottom bound (increase the hit rectangle)
    hitRect.right += px       // Increase the right bound (increase the hit rectangle)

    // TouchDelegate handles events that occur outside of their View bounds but are
    // inside the TouchDelegate's Rect.

    parentView.touchDelegate = TouchDelegate(hitRect, view)
}

// Measures the height the text takes with the given styles, at most the screen width wide

fun TextView.measureTextHeight(
        context: Context,
        text: CharSequence,
        textStyle: TextStyle,
        paddingStyle: PaddingStyle
    ): Int {

        val screenWidth = AppUtils.helpers.getScreenSizeDp(context).first
        // AT_MOST lets short text measure narrower than the screen, and UNSPECIFIED height lets
        // wrapped lines grow freely.
        val screenWidthPx: Int = screenWidth.dpToPx()

        // Text, padding and style must all be set before measure, since each changes the measured
        // height.
        this.setText(text, TextView.BufferType.SPANNABLE)

        TextViewStyler.applyPadding(this, paddingStyle)
        TextViewStyler.applyTextStyle(this, textStyle)

        // Measure the view.
        measure(
            View.MeasureSpec.makeMeasureSpec(screenWidthPx, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        return measuredHeight
    }
