/*
 * The divider's space and its drawing are kept in step: getItemOffsets reserves thicknessPx below
 * each item before the last, and onDraw paints a rectangle into that reserved strip under each
 * attached child. Both compute the last position the same way, so space and line always agree, and
 * a view without an adapter position gets neither.
 */
package com.ralratra.sdui.internal.util

import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a divider line of the given thickness (dp, as text, e.g. "0.4") and colour (hex or palette
 * name) under every item except the last. The line is at least 1 px thick.
 */
internal class ItemDividerDecoration(thickness: String?, color: String?) : RecyclerView.ItemDecoration() {

    private val thicknessPx: Int = AppUtils.helpers.parseDpValue(thickness, true).toInt()
    private val paint = Paint().apply {
        this.color = AppUtils.helpers.parseColorOrDefault(color)
        style = Paint.Style.FILL
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        // With 3 items last is 2, so positions 0 and 1 get thicknessPx below them, while 2 and
        // NO_POSITION (-1) get 0; an empty adapter gives last -1, an empty range.
        outRect.set(0, 0, 0, if (position in 0 until last) thicknessPx else 0)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val last = (parent.adapter?.itemCount ?: 0) - 1
        val left = parent.paddingLeft.toFloat()
        val right = (parent.width - parent.paddingRight).toFloat()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position < 0 || position >= last) continue
            // The line starts below the child's bottom margin, at the top of the strip the offset
            // reserved.
            val top = (child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin).toFloat()
            canvas.drawRect(left, top, right, top + thicknessPx, paint)
        }
    }
}
