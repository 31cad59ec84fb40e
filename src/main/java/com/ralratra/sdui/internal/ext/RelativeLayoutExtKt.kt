/*
 * Applies stroke, layout and padding styles to a plain RelativeLayout. Stroke handling matches the
 * LinearLayout version. Margins here come only from the four individual side values, with no
 * horizontal or vertical shorthand, and applyLayoutStyle leaves gravity untouched. applyFrameStyle
 * hands any view and style straight to applyUnitStyle.
 */
package com.ralratra.sdui.internal.ext

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import carbon.widget.LinearLayout
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.PaddingStyle
import com.ralratra.sdui.internal.comps.style.unit.StrokeStyle
import com.ralratra.sdui.internal.util.AppUtils

/**
 * Leaves the background alone when all three fields are null; otherwise a new GradientDrawable
 * replaces it.
 */
fun RelativeLayout.applyStroke(strokeStyle: StrokeStyle) {
    val backgroundColor = strokeStyle.backgroundColor
    val strokeWidth = strokeStyle.strokeWidth
    val strokeColor = strokeStyle.strokeColor

    if (backgroundColor != null || strokeWidth != null || strokeColor != null) {
        val finalBackgroundColor = backgroundColor?.let {
            AppUtils.helpers.parseColorOrDefault(it)
        } ?: getDefaultColor()

        val shape = GradientDrawable().apply {
            // One color serves every state, so pressing or disabling the view does not change the
            // fill.
            color = ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_enabled),              // enabled
                    intArrayOf(-android.R.attr.state_enabled),             // disabled
                    intArrayOf(-android.R.attr.state_checked),             // unchecked
                    intArrayOf(android.R.attr.state_pressed)               // pressed
                ),
                intArrayOf(
                    finalBackgroundColor,
                    finalBackgroundColor,
                    finalBackgroundColor,
                    finalBackgroundColor
                )
            )
            // A missing width reaches toDpInt as "0", and a missing color reaches
            // parseColorOrDefault as an empty string.
            setStroke(
                AppUtils.helpers.toDpInt(strokeWidth ?: "0"),
                AppUtils.helpers.parseColorOrDefault(strokeColor.orEmpty())
            )

            // Square corners remain when parseCornerRadii returns null.
            AppUtils.helpers.parseCornerRadii(strokeStyle.getCornerRadii())?.let { radii ->
                cornerRadii = radii
            }
        }

        background = shape
    }
}

/**
 * Builds new LayoutParams on each call, discarding the current ones. Width defaults to
 * MATCH_PARENT and height to WRAP_CONTENT.
 */
internal fun RelativeLayout.applyLayoutStyle(layoutStyle: LayoutStyle) {
    val width = AppUtils.helpers.parseSizeOrDefault(layoutStyle.width, ViewGroup.LayoutParams.MATCH_PARENT)
    val height = AppUtils.helpers.parseSizeOrDefault(layoutStyle.height, ViewGroup.LayoutParams.WRAP_CONTENT)

    val layoutParams = LinearLayout.LayoutParams(width, height)

    // Each margin comes from its own side only; horizontalMargin and verticalMargin are not read
    // here.
    val leftMargin = AppUtils.helpers.toDpInt(layoutStyle.leftMargin)
    val topMargin = AppUtils.helpers.toDpInt(layoutStyle.topMargin)
    val rightMargin = AppUtils.helpers.toDpInt(layoutStyle.rightMargin)
    val bottomMargin = AppUtils.helpers.toDpInt(layoutStyle.bottomMargin)

    layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin)

    this.layoutParams = layoutParams
}

/**
 * Fills the caller's params in place. With includeMargin false, the existing margins are kept, and
 * gravity changes only when includeGravity is true.
 */
internal fun RelativeLayout.applyLayoutParams(
    layoutStyle: LayoutStyle,
    providedLayoutParams: ViewGroup.MarginLayoutParams,
    includeMargin: Boolean = true,
    includeGravity: Boolean = false
) {
    // Set width and height
    val width = AppUtils.helpers.parseSizeOrDefault(layoutStyle.width, ViewGroup.LayoutParams.MATCH_PARENT)
    val height = AppUtils.helpers.parseSizeOrDefault(layoutStyle.height, ViewGroup.LayoutParams.WRAP_CONTENT)

    providedLayoutParams.width = width
    providedLayoutParams.height = height
    if (includeMargin){
        // Set margins
        val leftMargin = AppUtils.helpers.toDpInt(layoutStyle.leftMargin)
        val topMargin = AppUtils.helpers.toDpInt(layoutStyle.topMargin)
        val rightMargin = AppUtils.helpers.toDpInt(layoutStyle.rightMargin)

        val bottomMargin = AppUtils.helpers.toDpInt(layoutStyle.bottomMargin)

        providedLayoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin)
    }


    // Set alignment
    if (includeGravity) {
        val gravity = AppUtils.helpers.alignmentToGravity(layoutStyle.alignment)
        this.gravity = gravity
    }
    // Reassigning the params makes the view apply the mutated values.
    this.layoutParams = providedLayoutParams
}

/**
 * Each side is converted on its own through toDpInt.
 */
internal fun RelativeLayout.applyPadding(paddingStyle: PaddingStyle) {
    val left = AppUtils.helpers.toDpInt(paddingStyle.paddingLeft)
    val right = AppUtils.helpers.toDpInt(paddingStyle.paddingRight)

    setPadding(left, AppUtils.helpers.toDpInt(paddingStyle.paddingTop), right, AppUtils.helpers.toDpInt(paddingStyle.paddingBottom))
}

/**
 * Java callers reach this as RelativeLayoutExtKt.applyFrameStyle(view, style); see
 * applyUnitStyle for what each style type sets.
 */
internal fun applyFrameStyle(view: View, style: Any?) = applyUnitStyle(view, style)
