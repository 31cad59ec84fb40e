package com.ralratra.sdui.internal.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralratra.sdui.internal.ext.dpToPx

/**
 * Spaces the cells of a grid (or a plain list, taken as one column): horizontalSpacing dp between
 * columns, verticalSpacing dp between rows, and edgeSpacing dp around the outside. The column gap
 * is split between neighbouring cells so every column keeps the same width.
 */
internal class SpacingItemDecoration(
    horizontalSpacing: Float,
    verticalSpacing: Float,
    edgeSpacing: Float
) : RecyclerView.ItemDecoration() {

    private val horizontalPx = horizontalSpacing.dpToPx()
    private val verticalPx = verticalSpacing.dpToPx()
    private val edgePx = edgeSpacing.dpToPx()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val itemCount = parent.adapter?.itemCount ?: 0
        val column = position % spanCount
        val row = position / spanCount
        val lastRow = if (itemCount > 0) (itemCount - 1) / spanCount else 0

        // Each cell gives up the same total width p (the two edges plus the gaps, shared out), so
        // the columns stay equal: left = edge + column * (gap - p), right = p - left.
        val perCell = (2 * edgePx + (spanCount - 1) * horizontalPx) / spanCount
        val left = edgePx + column * (horizontalPx - perCell)
        outRect.left = left.toInt()
        outRect.right = (perCell - left).toInt()
        outRect.top = if (row == 0) edgePx.toInt() else 0
        outRect.bottom = if (row == lastRow) edgePx.toInt() else verticalPx.toInt()
    }
}
