/*
 * Copies a shadow style's background, stroke and corner fields into a StrokeStyle, for the stroke
 * helpers.
 */
package com.ralratra.sdui.internal.ext

import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.style.unit.StrokeStyle

/**
 * Elevation and shadow color are not carried over.
 */
fun ShadowStyle.toStrokeStyle(): StrokeStyle = StrokeStyle(
    backgroundColor = backgroundColor,
    strokeWidth = strokeWidth,
    strokeColor = strokeColor,
    cornerRadius = cornerRadius,
    cornerRadiusTopLeft = cornerRadiusTopLeft,
    cornerRadiusTopRight = cornerRadiusTopRight,
    cornerRadiusBottomRight = cornerRadiusBottomRight,
    cornerRadiusBottomLeft = cornerRadiusBottomLeft
)
