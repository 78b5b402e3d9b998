package com.melrevo.qingquvideo.view.sticky

import android.graphics.Canvas
import android.support.v7.widget.RecyclerView

/**
 * Keeps [container] showing the header row (rows of [headerType]) of the group at the top of the
 * list; the next header pushes it up as it arrives.
 */
class StickyItemDecoration(private val container: StickyHeadContainer, private val headerType: Int) :
        RecyclerView.ItemDecoration() {

    private var observed: RecyclerView.Adapter<*>? = null
    private var dataChanged = false
    private val observer = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() { dataChanged = true }
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { dataChanged = true }
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { dataChanged = true }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter ?: return container.reset()
        if (observed !== adapter) {
            observed?.unregisterAdapterDataObserver(observer)
            adapter.registerAdapterDataObserver(observer)
            observed = adapter
            dataChanged = true
        }
        // The topmost row still showing, then the header of its group.
        var first = Int.MAX_VALUE
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position != RecyclerView.NO_POSITION && child.bottom > parent.paddingTop && position < first) first = position
        }
        var header = if (first == Int.MAX_VALUE) -1 else first
        while (header >= 0 && adapter.getItemViewType(header) != headerType) header--
        if (header < 0) return container.reset()
        // The next header below pushes the pinned one up once it reaches it.
        var offset = 0
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position > header && position != RecyclerView.NO_POSITION &&
                    adapter.getItemViewType(position) == headerType && child.top > 0) {
                offset = minOf(offset, child.top - container.height)
            }
        }
        container.pin(header, offset, dataChanged)
        dataChanged = false
    }
}
