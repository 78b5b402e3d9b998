package com.melrevo.qingquvideo.view.sticky

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The pinned copy of a list's group header, laid over the top of the list. StickyItemDecoration
 * tells it which header row is current (its DataCallback fills in the text) and how far the next
 * header pushes it up. It shows only while there is a header and the owner allows it (setShow).
 */
class StickyHeadContainer(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    fun interface DataCallback {
        fun onDataChange(pos: Int)
    }

    private var dataCallback: DataCallback? = null
    private var showAllowed = true
    private var headerPosition = -1

    init {
        visibility = INVISIBLE
    }

    fun setDataCallback(callback: DataCallback) {
        dataCallback = callback
    }

    /** Lets the container show (when it has a header) or keeps it hidden, e.g. while pulling to refresh. */
    fun setShow(show: Boolean) {
        showAllowed = show
        updateVisibility()
    }

    /** No header above the list's top: hide. */
    fun reset() {
        headerPosition = -1
        translationY = 0f
        updateVisibility()
    }

    /** The header row at adapter position [pos] is pinned; [offset] (<= 0) moves it up. */
    internal fun pin(pos: Int, offset: Int, dataChanged: Boolean) {
        if (pos != headerPosition || dataChanged) {
            headerPosition = pos
            dataCallback?.onDataChange(pos)
        }
        translationY = offset.toFloat()
        updateVisibility()
    }

    private fun updateVisibility() {
        val show = if (showAllowed && headerPosition >= 0) VISIBLE else INVISIBLE
        if (visibility != show) visibility = show
    }
}
