package com.melrevo.qingquvideo.view.sticky

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The pinned copy of a list's day header; its DataCallback fills it in. */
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

    /** Lets the container show when it has a header, or keeps it hidden (while the refresh shows). */
    fun setShow(show: Boolean) {
        showAllowed = show
        pin(headerPosition, translationY.toInt(), false)
    }

    /** The header row at [pos] (-1: none) is pinned; [offset] (<= 0) moves it up. */
    internal fun pin(pos: Int, offset: Int, dataChanged: Boolean) {
        if (pos >= 0 && (pos != headerPosition || dataChanged)) dataCallback?.onDataChange(pos)
        headerPosition = pos
        translationY = offset.toFloat()
        val show = if (showAllowed && pos >= 0) VISIBLE else INVISIBLE
        if (visibility != show) visibility = show
    }
}
