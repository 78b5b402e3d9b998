/*
 * Sets item offsets for a two-column StaggeredGridLayoutManager list. View types listed in
 * fullSpanTypes are switched to span both columns. Any full-span row, or any view without
 * staggered layout params, gets no offset.
 */
package com.melrevo.qingquvideo.ui.main.home.adapter

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View

/** Even borders of [px] around the items of a two-column grid; rows of [fullSpanTypes] span both columns, without border. */
open class StaggeredGridBorderDecoration(private val px: Int, private vararg val fullSpanTypes: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val lp = view.layoutParams as? StaggeredGridLayoutManager.LayoutParams
        val position = parent.getChildAdapterPosition(view)
        if (lp != null && position != RecyclerView.NO_POSITION && parent.adapter!!.getItemViewType(position) in fullSpanTypes) {
            lp.isFullSpan = true
        }
        when {
            lp == null || lp.isFullSpan -> outRect.set(0, 0, 0, 0)
            // With px = 20, the left column gets 20, 20, 10, 0 and the right column gets 10, 20,
            // 20, 0. The middle gap (10 + 10) therefore equals the outer edges.
            lp.spanIndex == 0 -> outRect.set(px, px, px / 2, 0)
            else -> outRect.set(px / 2, px, px, 0)
        }
    }
}
