package com.melrevo.qingquvideo.view.sticky

import android.graphics.Canvas
import android.support.v7.widget.RecyclerView

/** Keeps [container] showing the header row (of [headerType]) of the group at the list's top; the next header pushes it up. */
class StickyItemDecoration(private val container: StickyHeadContainer, private val headerType: Int) :
        RecyclerView.ItemDecoration() {

    private var observed: RecyclerView.Adapter<*>? = null
    private var dataChanged = false
    // New data (setNewData) may put another day at the same header position.
    private val observer = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() { dataChanged = true }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter ?: return
        if (observed !== adapter) {
            observed?.unregisterAdapterDataObserver(observer)
            adapter.registerAdapterDataObserver(observer)
            observed = adapter
            dataChanged = true
        }
        val rows = (0 until parent.childCount).map { parent.getChildAt(it) }
                .filter { parent.getChildAdapterPosition(it) != RecyclerView.NO_POSITION }
        var header = rows.filter { it.bottom > parent.paddingTop }.map { parent.getChildAdapterPosition(it) }.minOrNull() ?: -1
        while (header >= 0 && adapter.getItemViewType(header) != headerType) header--
        val offset = rows.filter {
            parent.getChildAdapterPosition(it) > header && it.top > 0 && adapter.getItemViewType(parent.getChildAdapterPosition(it)) == headerType
        }.map { minOf(0, it.top - container.height) }.minOrNull() ?: 0
        container.pin(header, offset, dataChanged)
        dataChanged = false
    }
}
