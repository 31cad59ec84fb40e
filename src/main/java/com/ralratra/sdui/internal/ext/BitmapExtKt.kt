/*
 * Extension helpers that each return a transformed Bitmap built from the receiver: tinting,
 * scaling, center-cropping to a size or ratio, rounding corners, rotating and trimming a solid
 * border. The suspend variants move their work to the IO dispatcher, while the others run on the
 * caller's thread. None of them draws into the receiver, so results can be chained from one helper
 * into the next.
 */
package com.ralratra.sdui.internal.ext

import android.graphics.Bitmap
import android.graphics.Bitmap.createBitmap
import android.graphics.Bitmap.createScaledBitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import com.ralratra.sdui.internal.comps.style.ImageStyle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun Bitmap.tintBitmap(
    color: Int
): Bitmap = withContext(Dispatchers.IO) {
    val paint = Paint().also {
        // SRC_IN keeps only the source's alpha and fills it with the tint color, so transparent
        // areas stay transparent and every visible pixel becomes one flat color.
        it.colorFilter = PorterDuffColorFilter(
            color,
            PorterDuff.Mode.SRC_IN
        )
    }
    // The result goes into a new ARGB_8888 bitmap of the same size, leaving the receiver as it
    // was.
    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
        Canvas(this).drawBitmap(this@tintBitmap, 0f, 0f, paint)
    }
}

internal suspend fun Bitmap.scaleBitmap(
    dstWidth: Int,
    dstHeight: Int
): Bitmap = withContext(Dispatchers.IO) {
    // Filtering is off, so pixels are sampled nearest-neighbour, and the aspect ratio changes
    // whenever dstWidth and dstHeight differ in proportion from the source.
    createScaledBitmap(
        this@scaleBitmap,
        dstWidth,
        dstHeight,
        false
    )
}

// Scales the source to cover the target size along its shorter side and centers it.
internal suspend fun Bitmap.fitBitmap(
    width: Int,
    height: Int
): Bitmap = withContext(Dispatchers.IO) {
    Bitmap.createBitmap(
        width,
        height,
        Bitmap.Config.ARGB_8888
    ).apply {
        val srcWidth = this@fitBitmap.width.toFloat()
        val srcHeight = this@fitBitmap.height.toFloat()
        val canvas = Canvas(this)
        val scale: Float
        val dx: Float
        val dy: Float
        // Example: a 400x200 source into 100x100 takes this branch, scale = 100 / 200 = 0.5, drawn
        // width 200, dx = (100 - 200) / 2 = -50, so 50 pixels fall off each side; the branch
        // depends on the source shape only, not the target's.
        if (srcWidth > srcHeight) {
            scale = height / srcHeight
            dx = (width - srcWidth * scale) / 2
            dy = 0f
        } else {
            scale = width / srcWidth
            dx = 0f
            dy = (height - srcHeight * scale) / 2
        }
        val matrix = Matrix().apply {
            // preScale after postTranslate puts the scale first in the mapping, so dx and dy act
            // in destination pixels instead of being scaled themselves.
            postTranslate(dx, dy)
            preScale(scale, scale)
        }
        canvas.drawBitmap(
            this@fitBitmap,
            matrix,
            Paint().apply { isFilterBitmap = true }
        )
    }
}

internal fun Bitmap.roundBitmap(
    cornerRadius: Float
) = Bitmap.createBitmap(
    width,
    height,
    Bitmap.Config.ARGB_8888
).apply {
    val canvas = Canvas(this)
    val paint = Paint().apply { isAntiAlias = true }
    val rect = Rect(0, 0, width, height)
    val rectF = RectF(rect)
    // Clearing to fully transparent leaves every pixel outside the rounded shape empty.
    canvas.drawARGB(0, 0, 0, 0)
    canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint)
    // With SRC_IN the source is kept only where the anti-aliased rounded rect was painted, so that
    // shape acts as the alpha mask.
    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    canvas.drawBitmap(this@roundBitmap, rect, rect, paint)
}

internal fun Bitmap.cropToRatio(
    cropRatioWidth: Float?,
    cropRatioHeight: Float?,
): Bitmap = if (cropRatioWidth != null && cropRatioHeight != null) {
    // Example with a 400x200 source (ratio 2): a 4:1 target gives desiredHeight = 400 * 1 / 4 =
    // 100 at y = 50, and a 1:1 target gives desiredWidth = 200 at x = 100; an equal ratio or any
    // null argument returns the receiver itself.
    val sourceRatio = width.toFloat() / height.toFloat()
    val targetRatio = cropRatioWidth / cropRatioHeight
    if (targetRatio > sourceRatio) {
        val desiredHeight = (width.toFloat() * cropRatioHeight / cropRatioWidth).toInt()
        createBitmap(this, 0, (height - desiredHeight) / 2, width, desiredHeight)
    } else {
        if (targetRatio < sourceRatio) {
            val desiredWidth = (height.toFloat() * cropRatioWidth / cropRatioHeight).toInt()
            createBitmap(this, (width - desiredWidth) / 2, 0, desiredWidth, height)
        } else this
    }
} else this

internal fun Bitmap.rotateBitmap(
    degrees: Float
): Bitmap = Matrix().apply {
    postRotate(degrees)
}.let {
    // Filtering smooths the rotated pixels, and the output takes the rotated bounds, so 90 degrees
    // swaps width and height while other angles enlarge the bitmap.
    Bitmap.createBitmap(this, 0, 0, width, height, it, true)
}

// Crops away the outer columns and rows that consist only of the given color.
internal fun Bitmap.trimColor(
    color: Int
): Bitmap {
    // Pixels are compared as exact ARGB ints; if every pixel matches, no scan breaks and these
    // defaults keep the full bounds, so the whole bitmap is returned.
    var left = 0
    leftScan@ for (x in 0 until width) {
        for (y in 0 until height) {
            if (getPixel(x, y) != color) {
                left = x
                break@leftScan
            }
        }
    }
    var top = 0
    topScan@ for (y in 0 until height) {
        for (x in 0 until width) {
            if (getPixel(x, y) != color) {
                top = y
                break@topScan
            }
        }
    }
    var right = width - 1
    rightScan@ for (x in (width - 1) downTo 0) {
        for (y in 0 until height) {
            if (getPixel(x, y) != color) {
                right = x
                break@rightScan
            }
        }
    }
    var bottom = height - 1
    bottomScan@ for (y in (height - 1) downTo 0) {
        for (x in 0 until width) {
            if (getPixel(x, y) != color) {
                bottom = y
                break@bottomScan
            }
        }
    }
    return Bitmap.createBitmap(this, left, top, right - left + 1, bottom - top + 1)
}

internal fun Bitmap.roundBitmapCorners(
    roundedCorners: ImageStyle.RoundedCorners
) = Bitmap.createBitmap(
    width,
    height,
    Bitmap.Config.ARGB_8888
).apply {
    val canvas = Canvas(this)
    val paint = Paint().apply { isAntiAlias = true }
    val rect = Rect(0, 0, width, height)
    val rectF = RectF(rect)
    canvas.drawARGB(0, 0, 0, 0)
    val path = Path()
    // Radii go in x,y pairs clockwise from top-left, as Path.addRoundRect expects; each corner
    // repeats one value, so every corner is a circular arc.
    path.addRoundRect(
        rectF,
        floatArrayOf(
            roundedCorners.topLeft,
            roundedCorners.topLeft,
            roundedCorners.topRight,
            roundedCorners.topRight,
            roundedCorners.bottomRight,
            roundedCorners.bottomRight,
            roundedCorners.bottomLeft,
            roundedCorners.bottomLeft
        ),
        Path.Direction.CW
    )
    canvas.drawPath(path, paint)
    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    canvas.drawBitmap(this@roundBitmapCorners, rect, rect, paint)
}
