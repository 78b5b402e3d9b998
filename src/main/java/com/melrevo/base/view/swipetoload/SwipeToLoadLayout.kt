/*
 * A SwipeRefreshLayout that keeps a SwipeRefreshHeaderLayout child in step with its spinner. The
 * header is told "shown" when the user pulls to refresh, and shown or gone on every setRefreshing
 * call.
 */
package com.melrevo.base.view.swipetoload

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet

/** Pull down at the list's top to refresh; the SwipeRefreshHeaderLayout child goes after the list. */
class SwipeToLoadLayout(context: Context, attrs: AttributeSet?) : SwipeRefreshLayout(context, attrs) {

    /**
     * Looked up again on each use, so it is null and skipped when no such child exists.
     */
    private val header get() = (0 until childCount).map { getChildAt(it) }.firstOrNull { it is SwipeRefreshHeaderLayout } as SwipeRefreshHeaderLayout?

    fun setOnRefreshListener(listener: com.melrevo.base.view.swipetoload.OnRefreshListener) {
        super.setOnRefreshListener {
            // The header hears of the refresh before the listener starts loading.
            header?.onRefreshShown(true)
            listener.onRefresh()
        }
    }

    override fun setRefreshing(refreshing: Boolean) {
        super.setRefreshing(refreshing)
        // A call to setRefreshing(false) at the end of a load is what makes the header report
        // onRefreshGone.
        header?.onRefreshShown(refreshing)
    }
}
