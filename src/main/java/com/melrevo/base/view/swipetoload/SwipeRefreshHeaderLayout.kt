/*
 * A frame layout that passes its refresh's show and hide events on to one RefreshVisibleListener.
 * SwipeToLoadLayout drives it through onRefreshShown; while no listener is set, those calls do
 * nothing.
 */
package com.melrevo.base.view.swipetoload

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** Tells its RefreshVisibleListener when its SwipeToLoadLayout's refresh comes into view and when it leaves. */
class SwipeRefreshHeaderLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface RefreshVisibleListener {
        fun onRefreshVisible()
        fun onRefreshGone()
    }

    private var refreshVisibleListener: RefreshVisibleListener? = null

    /**
     * There is only one slot, so this replaces any earlier listener.
     */
    fun setmRefreshVisibleListener(listener: RefreshVisibleListener) {
        refreshVisibleListener = listener
    }

    internal fun onRefreshShown(shown: Boolean) {
        if (shown) refreshVisibleListener?.onRefreshVisible() else refreshVisibleListener?.onRefreshGone()
    }
}
