/*
 * Applies server-driven style objects to a Carbon LinearLayout. A stroke style becomes a
 * GradientDrawable background, a layout style becomes LayoutParams with margins and child gravity,
 * and a padding style becomes padding. A shadow style drives Carbon's stroke, elevation, corner
 * shape and shadow color. String sizes and colors go through AppUtils.helpers, and the default
 * constants fill in fields the style leaves null. applyLayoutStyle always builds fresh
 * LayoutParams, while applyLayoutParams fills in an object the caller supplies.
 */
package com.ralratra.sdui.internal.ext

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import carbon.widget.LinearLayout
import com.google.android.material.shape.RoundedCornerTreatment
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.PaddingStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.style.unit.StrokeStyle
import com.ralratra.sdui.internal.util.AppUtils

/**
 * Does nothing unless a background color, stroke width or stroke color is set; otherwise it
 * replaces the whole background.
 */
fun LinearLayout.applyStroke(strokeStyle: StrokeStyle) {
    val backgroundColor = strokeStyle.backgroundColor
    val strokeWidth = strokeStyle.strokeWidth
    val strokeColor = strokeStyle.strokeColor

    if (backgroundColor != null || strokeWidth != null || strokeColor != null) {
        val finalBackgroundColor = backgroundColor?.let {
            AppUtils.helpers.parseColorOrDefault(it)
        } ?: getDefaultColor()

        val shape = GradientDrawable().apply {
            // Every state maps to the same color, so the fill does not change when the view is
            // pressed or disabled.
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

            // Radii are applied only when parseCornerRadii returns an array; otherwise the
            // drawable keeps square corners.
            AppUtils.helpers.parseCornerRadii(strokeStyle.getCornerRadii())?.let { radii ->
                cornerRadii = radii
            }
        }

        background = shape
    }
}

/**
 * Replaces any existing LayoutParams. Through parseSizeOrDefault, width falls back to MATCH_PARENT
 * and height to WRAP_CONTENT.
 */
internal fun LinearLayout.applyLayoutStyle(layoutStyle: LayoutStyle) {
    val width = AppUtils.helpers.parseSizeOrDefault(layoutStyle.width, ViewGroup.LayoutParams.MATCH_PARENT)
    val height = AppUtils.helpers.parseSizeOrDefault(layoutStyle.height, ViewGroup.LayoutParams.WRAP_CONTENT)

    val layoutParams = LinearLayout.LayoutParams(width, height)
    val hMargin = AppUtils.helpers.toDpInt(layoutStyle.horizontalMargin)
    val vMargin = AppUtils.helpers.toDpInt(layoutStyle.verticalMargin)

    // Use the larger of the individual and the horizontal/vertical margins
    val leftMargin = maxOf(AppUtils.helpers.toDpInt(layoutStyle.leftMargin), hMargin)
    // Example: with leftMargin "4" and horizontalMargin "8" the left margin is toDpInt("8"), while
    // leftMargin "12" beats horizontalMargin "8".
    val topMargin = maxOf(AppUtils.helpers.toDpInt(layoutStyle.topMargin), vMargin)
    val rightMargin = maxOf(AppUtils.helpers.toDpInt(layoutStyle.rightMargin), hMargin)
    val bottomMargin = maxOf(AppUtils.helpers.toDpInt(layoutStyle.bottomMargin), vMargin)

    layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin)

    // Sets the layout's own gravity, which places its children, not where the layout sits in its
    // parent.
    val gravity = AppUtils.helpers.alignmentToGravity(layoutStyle.alignment)
    this.gravity = gravity

    this.layoutParams = layoutParams
}

/**
 * Writes the size, and optionally the margins, into the caller's params object, then assigns it.
 * With includeMargin false, the object's existing margins stay, and gravity is touched only when
 * includeGravity is true.
 */
internal fun LinearLayout.applyLayoutParams(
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
        val hMargin = AppUtils.helpers.toDpInt(layoutStyle.horizontalMargin)
        val vMargin = AppUtils.helpers.toDpInt(layoutStyle.verticalMargin)

        // Unlike applyLayoutStyle, this ignores the individual side margins and uses only the
        // horizontal and vertical values.
        val leftMargin = hMargin
        val topMargin = vMargin
        val rightMargin = hMargin
        val bottomMargin = vMargin

        providedLayoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin)
    }


    if (includeGravity) {
        val gravity = AppUtils.helpers.alignmentToGravity(layoutStyle.alignment)
        this.gravity = gravity
    }
    // Reassigning layoutParams makes the view pick up the mutated object and request a new layout.
    this.layoutParams = providedLayoutParams
}

internal fun LinearLayout.applyPadding(paddingStyle: PaddingStyle) {
        val left = AppUtils.helpers.toDpInt(paddingStyle.paddingLeft)
        val right = AppUtils.helpers.toDpInt(paddingStyle.paddingRight)
        setPadding(left, AppUtils.helpers.toDpInt(paddingStyle.paddingTop), right , AppUtils.helpers.toDpInt(paddingStyle.paddingBottom))

    }

const val defaultColorHex: String = "#F2C94C"
@JvmField
val defaultColor: Int = Color.parseColor(defaultColorHex)

fun getDefaultColor(): Int {
    return defaultColor
}

const val defaultShadowColor = "#000000FF"
const val defaultCornerRadius = 3f
const val defaultElevation = 0f
const val defaultZero = "0"
const val defaultStrokeColor = "#DEDEE200"

/**
 * A non-null radius is read as dp and converted, so "8" at density 2 gives 16f, and a non-numeric
 * string throws NumberFormatException. The default is returned unconverted, so callers pass it
 * already in pixels.
 */
fun parseRadius(radius: String?, default: Float = 0f): Float {
    return radius?.toFloat()?.dpToPx() ?: default
}
fun LinearLayout.applyShadowStyle(shadowStyle: ShadowStyle) {
    // Lets children draw outside this layout's bounds.
    this.setClipChildren(false)

    val backgroundColor = shadowStyle.backgroundColor
    val strokeWidth = shadowStyle.strokeWidth
    val strokeColor = shadowStyle.strokeColor

    // Elevation, corners and shadow color are applied only when one of these three fields is set.
    if (backgroundColor != null || strokeWidth != null || strokeColor != null) {
        with(AppUtils.helpers) {
            this@applyShadowStyle.strokeWidth = parseDpValue(strokeWidth ?: defaultZero, true)

            val finalStrokeColor = parseColorOrDefault(strokeColor ?: defaultStrokeColor)
            this@applyShadowStyle.setStroke(finalStrokeColor)

            // A zero width removes the stroke set just above.
            if (this@applyShadowStyle.strokeWidth == 0f) {
                this@applyShadowStyle.setStroke(null)
            }

            val finalBackgroundColor = backgroundColor ?: defaultColorHex

            // A 9-character color whose last two characters are not "FF", such as "#00000080",
            // gets elevation 0. A 7-character color such as "#FFFFFF" uses the style's elevation
            // in dp.
            if (finalBackgroundColor.length == 9 && !finalBackgroundColor.endsWith("FF")) {
                this@applyShadowStyle.elevation = defaultElevation
            } else {
                this@applyShadowStyle.elevation =
                    shadowStyle.elevation?.toFloat()?.dpToPx() ?: defaultElevation.dpToPx()
            }

            this@applyShadowStyle.setBackgroundColor(parseColorOrDefault(finalBackgroundColor))

            val cornerRadii = listOf(
                shadowStyle.cornerRadiusTopLeft,
                shadowStyle.cornerRadiusTopRight,
                shadowStyle.cornerRadiusBottomLeft,
                shadowStyle.cornerRadiusBottomRight
            )

            // If any corner is given, all four corners are rebuilt, with missing ones at radius 0,
            // and the view clips to that outline.
            if (cornerRadii.any { it != null }) {
                val updatedShapeModel = shapeModel.toBuilder().apply {
                    setTopLeftCorner(RoundedCornerTreatment(parseRadius(shadowStyle.cornerRadiusTopLeft)))
                    setTopRightCorner(RoundedCornerTreatment(parseRadius(shadowStyle.cornerRadiusTopRight)))
                    setBottomLeftCorner(RoundedCornerTreatment(parseRadius(shadowStyle.cornerRadiusBottomLeft)))
                    setBottomRightCorner(RoundedCornerTreatment(parseRadius(shadowStyle.cornerRadiusBottomRight)))
                }.build()

                this@applyShadowStyle.shapeModel = updatedShapeModel
                this@applyShadowStyle.clipToOutline = true
            }

            shadowStyle.cornerRadius?.let {
                this@applyShadowStyle.setCornerRadius(parseRadius(it, defaultCornerRadius.dpToPx()))
            }

            val shadowColor = parseColorOrDefault(shadowStyle.shadowColor ?: defaultShadowColor)
            this@applyShadowStyle.setElevationShadowColor(shadowColor)
        }
    }
}
