package com.melrevo.base.view.swipetoload

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/**
 * The pull-to-refresh header of a SwipeToLoadLayout: says whether to keep pulling, to let go, or
 * that the refresh runs, and tells its RefreshVisibleListener when it comes into view and leaves.
 */
class SwipeRefreshHeaderLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface RefreshVisibleListener {
        fun onRefreshVisible()
        fun onRefreshGone()
    }

    private var refreshVisibleListener: RefreshVisibleListener? = null
    private var shown = false
    private val stateText = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.GRAY)
    }

    init {
        addView(stateText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setmRefreshVisibleListener(listener: RefreshVisibleListener) {
        refreshVisibleListener = listener
    }

    /** The list is pulled down by [offset] px; the refresh starts at this header's height. */
    internal fun onPull(offset: Float, refreshing: Boolean) {
        stateText.text = when {
            refreshing -> "正在刷新…"
            offset >= height -> "释放立即刷新"
            else -> "下拉刷新"
        }
        if (offset > 0 && !shown) {
            shown = true
            refreshVisibleListener?.onRefreshVisible()
        } else if (offset <= 0 && shown) {
            shown = false
            refreshVisibleListener?.onRefreshGone()
        }
    }
}
