package com.melrevo.qingquvideo.ui.main.home.adapter

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View

/**
 * [StaggeredGridBorderDecoration] where the rows of [fullSpanTypes] (headers, sort and empty rows)
 * span both columns and so get no border. The adapters mark those rows full span when binding
 * them, which the first layout needs; this keeps recycled rows in step.
 */
class StaggeredGridBorderExpandDecoration(px: Int, vararg fullSpanTypes: Int) : StaggeredGridBorderDecoration(px) {

    private val fullSpanTypes = fullSpanTypes.toSet()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val lp = view.layoutParams as? StaggeredGridLayoutManager.LayoutParams
        if (lp != null && position != RecyclerView.NO_POSITION &&
                parent.adapter?.getItemViewType(position) in fullSpanTypes) {
            lp.isFullSpan = true
        }
        super.getItemOffsets(outRect, view, parent, state)
    }
}
