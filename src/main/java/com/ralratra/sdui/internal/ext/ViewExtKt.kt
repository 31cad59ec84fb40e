package com.ralratra.sdui.internal.ext

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.util.TypedValue
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import carbon.widget.LinearLayout
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.PaddingStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.style.unit.StrokeStyle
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

internal fun TextView.measureTextHeight(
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

        applyPadding(paddingStyle)
        applyTextStyle(textStyle)

        // Measure the view.
        measure(
            View.MeasureSpec.makeMeasureSpec(screenWidthPx, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        return measuredHeight
    }

/**
 * Applies one unit style through the typed appliers of this package: a LayoutStyle sets size,
 * margins (and, for layouts, gravity), a PaddingStyle the padding, a ShadowStyle the frame with
 * its shadow (as a plain stroke where the view has no shadow support) and a StrokeStyle the
 * background, stroke and corners. A null style changes nothing.
 */
internal fun applyUnitStyle(view: View, style: Any?) {
    when (style) {
        is LayoutStyle -> when (view) {
            is LinearLayout -> view.applyLayoutStyle(style)
            is RelativeLayout -> view.applyLayoutStyle(style)
            is TextView -> view.applyLayoutMargins(style)
            is ImageView -> view.applyLayoutStyle(style)
            is SeekBar -> view.applyLayoutStyle(style)
            else -> view.layoutParams = LinearLayout.LayoutParams(
                AppUtils.helpers.parseSizeOrDefault(style.width, ViewGroup.LayoutParams.MATCH_PARENT),
                AppUtils.helpers.parseSizeOrDefault(style.height, ViewGroup.LayoutParams.WRAP_CONTENT)
            ).apply {
                setMargins(
                    AppUtils.helpers.toDpInt(style.leftMargin),
                    AppUtils.helpers.toDpInt(style.topMargin),
                    AppUtils.helpers.toDpInt(style.rightMargin),
                    AppUtils.helpers.toDpInt(style.bottomMargin)
                )
            }
        }
        is PaddingStyle -> when (view) {
            is LinearLayout -> view.applyPadding(style)
            is RelativeLayout -> view.applyPadding(style)
            is TextView -> view.applyPadding(style)
            else -> view.setPadding(
                AppUtils.helpers.toDpInt(style.paddingLeft),
                AppUtils.helpers.toDpInt(style.paddingTop),
                AppUtils.helpers.toDpInt(style.paddingRight),
                AppUtils.helpers.toDpInt(style.paddingBottom)
            )
        }
        is ShadowStyle -> if (view is LinearLayout) view.applyShadowStyle(style) else applyUnitStyle(view, style.toStrokeStyle())
        is StrokeStyle -> when (view) {
            is LinearLayout -> view.applyStroke(style)
            is RelativeLayout -> view.applyStroke(style)
            is TextView -> view.applyStroke(style)
            else -> if (style.backgroundColor != null) view.setBackgroundColor(AppUtils.helpers.parseColorOrDefault(style.backgroundColor))
        }
    }
}

internal fun View.applyBorder(style: Any?) = applyUnitStyle(this, style)

internal fun View.applySpacing(style: Any?) = applyUnitStyle(this, style)

internal fun applyLinearStyle(view: View, style: Any?) = applyUnitStyle(view, style)

internal fun applyItemStyle(view: View, style: Any?) = applyUnitStyle(view, style)

internal fun applyMarginStyle(view: View, style: Any?) = applyUnitStyle(view, style)

internal fun applyShadow(view: View, style: Any?) = applyUnitStyle(view, style)

internal fun applyComponentStyle(view: View, style: Any?) = applyUnitStyle(view, style)

internal fun applyCornerStyle(view: View, style: Any?) = applyUnitStyle(view, style)

internal fun applyPaddingStyle(view: View, style: Any?) = applyUnitStyle(view, style)

internal fun applySize(view: View, style: Any?) = applyUnitStyle(view, style)
