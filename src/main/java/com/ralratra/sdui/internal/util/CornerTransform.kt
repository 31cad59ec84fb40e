package com.ralratra.sdui.internal.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Glide transformation that rounds each corner of the bitmap by its own radius, given in dp
 * (top-left, top-right, bottom-right, bottom-left). The area outside the rounded shape is
 * transparent.
 */
internal class CornerTransform(
    context: Context,
    private val topLeft: Int,
    private val topRight: Int,
    private val bottomRight: Int,
    private val bottomLeft: Int
) : BitmapTransformation() {

    private val density = context.resources.displayMetrics.density

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        result.setHasAlpha(true)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        val tl = topLeft * density
        val tr = topRight * density
        val br = bottomRight * density
        val bl = bottomLeft * density
        val path = Path().apply {
            addRoundRect(
                RectF(0f, 0f, width.toFloat(), height.toFloat()),
                floatArrayOf(tl, tl, tr, tr, br, br, bl, bl),
                Path.Direction.CW
            )
        }
        Canvas(result).drawPath(path, paint)
        return result
    }

    override fun equals(other: Any?): Boolean =
        other is CornerTransform && other.topLeft == topLeft && other.topRight == topRight &&
            other.bottomRight == bottomRight && other.bottomLeft == bottomLeft && other.density == density

    override fun hashCode(): Int = ID.hashCode() + 31 * (topLeft + 31 * (topRight + 31 * (bottomRight + 31 * bottomLeft)))

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("$ID$topLeft,$topRight,$bottomRight,$bottomLeft,$density".toByteArray(CHARSET))
    }

    private companion object {
        const val ID = "com.ralratra.sdui.internal.util.CornerTransform"
    }
}
