/*
 * Extension functions that style a TextView from style units: text appearance, padding, layout
 * size and margins, and a stroked background. Each reads raw style strings, converts them through
 * AppUtils.helpers into pixels, colors, gravity or radii, and writes them straight onto the view.
 * The two layout functions differ in ownership: one builds fresh LinearLayout params, the other
 * fills in params the caller passes. Most missing values fall back to fixed defaults, while
 * applyStroke does nothing when no color or width is given.
 */
@file:JvmName("TextViewStyler")

package com.ralratra.sdui.internal.ext

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import carbon.widget.LinearLayout
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.PaddingStyle
import com.ralratra.sdui.internal.comps.style.unit.StrokeStyle
import com.ralratra.sdui.internal.comps.style.unit.TextStyle
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.internal.util.FontLoader

internal fun TextView.applyTextStyle(textStyle: TextStyle) {

    val helpers = AppUtils.helpers

    gravity = helpers.alignmentToGravity(textStyle.textAlign)
    // Null font fields fall back to a fixed family, the normal style and the regular weight, so a
    // typeface is always set.
    typeface = FontLoader.loadTypeface(
        textStyle.fontFamily ?: "Sofia Pro",
        textStyle.fontStyle ?: "normal",
        textStyle.fontWeight ?: "regular",
        context
    )
    // The parsed size is taken as sp, so it follows the user's font scale; a null size means 16.
    setTextSize(TypedValue.COMPLEX_UNIT_SP, helpers.parseFontSize(textStyle.fontSize ?: "16"))
    setTextColor(helpers.parseColorOrDefault(textStyle.color))
    includeFontPadding = textStyle.includeFontPadding
}

internal fun TextView.applyPadding(paddingStyle: PaddingStyle) {

    val helpers = AppUtils.helpers
    val paddingLeft = helpers.toDpInt(paddingStyle.paddingLeft)
    val paddingRight = helpers.toDpInt(paddingStyle.paddingRight)
    val paddingTop = helpers.toDpInt(paddingStyle.paddingTop)
    val paddingBottom = helpers.toDpInt(paddingStyle.paddingBottom)
    // setPadding takes left, top, right, bottom, so top and right swap places relative to the
    // declarations above.
    setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom)
}

/**
 * Replaces any existing layout params with new ones; width defaults to MATCH_PARENT and height to
 * WRAP_CONTENT through parseSizeOrDefault.
 */
internal fun TextView.applyLayoutMargins(layoutStyle: LayoutStyle) {
    val helpers = AppUtils.helpers

    val widthPx = helpers.parseSizeOrDefault(layoutStyle.width,ViewGroup.LayoutParams.MATCH_PARENT)
    val heightPx = helpers.parseSizeOrDefault(layoutStyle.height,ViewGroup.LayoutParams.WRAP_CONTENT)

    val layoutParams = LinearLayout.LayoutParams(widthPx, heightPx).apply {
        setMargins(
            helpers.toDpInt(layoutStyle.leftMargin),
            helpers.toDpInt(layoutStyle.topMargin),
            helpers.toDpInt(layoutStyle.rightMargin),
            helpers.toDpInt(layoutStyle.bottomMargin),
        )
    }
    setLayoutParams(layoutParams)
}

/**
 * Mutates the caller's params instead of creating new ones, so fields the caller already set
 * survive; margins use one horizontal and one vertical value for both sides.
 */
internal fun TextView.applyLayoutParams(
    layoutStyle: LayoutStyle,
    providedLayoutParams: ViewGroup.MarginLayoutParams,
    setMargins: Boolean = true,
    setAlignment: Boolean = false,
) {
    val helpers = AppUtils.helpers

    val widthPx = helpers.parseSizeOrDefault(layoutStyle.width,ViewGroup.LayoutParams.MATCH_PARENT)
    val heightPx = helpers.parseSizeOrDefault(layoutStyle.height,ViewGroup.LayoutParams.WRAP_CONTENT)

    providedLayoutParams.width = widthPx
    providedLayoutParams.height = heightPx

    if(setMargins){
        val horizontalMarginPx = helpers.toDpInt(layoutStyle.horizontalMargin)
        val verticalMarginPx = helpers.toDpInt(layoutStyle.verticalMargin)
        providedLayoutParams.setMargins(horizontalMarginPx,verticalMarginPx,horizontalMarginPx,verticalMarginPx)
    }

    if(setAlignment){
        // This gravity places the text inside the view, not the view inside its parent.
        gravity = helpers.alignmentToGravity(layoutStyle.alignment)
    }

    setLayoutParams(providedLayoutParams)
}

internal fun TextView.applyStroke(strokeStyle: StrokeStyle) {

    val parsedBackgroundColor = strokeStyle.backgroundColor
    val parsedStrokeWidth = strokeStyle.strokeWidth
    val parsedStrokeColor = strokeStyle.strokeColor
    val parsedCornerRadius = strokeStyle.cornerRadius

    // A corner radius alone is not enough to build a background; one of these three must be
    // present.
    if (parsedBackgroundColor != null || parsedStrokeWidth != null || parsedStrokeColor != null) {
        val helpers = AppUtils.helpers
        val colorPrimary = if (parsedBackgroundColor == null) defaultColor else helpers.parseColorOrDefault(parsedBackgroundColor)

        val gradientDrawable = GradientDrawable()
        val states = arrayOf(
            intArrayOf(android.R.attr.state_enabled),  // enabled
            intArrayOf(-android.R.attr.state_enabled), // disabled
            intArrayOf(-android.R.attr.state_checked), // unchecked
            intArrayOf(android.R.attr.state_pressed)   // pressed
        )

        // All four states map to the same color, so the fill stays the same when pressed or
        // disabled.
        val colors = intArrayOf(
            colorPrimary,
            colorPrimary,
            colorPrimary,
            colorPrimary
        )

        val rippleDrawable = ColorStateList(states, colors)
        gradientDrawable.setColor(rippleDrawable)
        // A missing width becomes "0", parsed with applyMinValue = true and then truncated to
        // whole pixels.
        val strokeWidth = helpers.parseDpValue((parsedStrokeWidth ?: "0"), applyMinValue = true)
        gradientDrawable.setStroke(
            strokeWidth.toInt(),
            helpers.parseColorOrDefault(parsedStrokeColor ?: "")
        )

        val cornerRadius = helpers.toDpInt(parsedCornerRadius ?: "0")
        // A positive uniform radius wins; a null radius becomes "0", giving 0, so the per-corner
        // radii from strokeStyle are used instead.
        if (cornerRadius > 0) {
            gradientDrawable.cornerRadius = cornerRadius.toFloat()
        } else {
            gradientDrawable.cornerRadii = helpers.parseCornerRadii(strokeStyle.getCornerRadii())
        }
        background = gradientDrawable
    }
}
