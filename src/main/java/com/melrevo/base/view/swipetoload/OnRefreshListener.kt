package com.melrevo.base.view.swipetoload

/** Told when the user pulls a SwipeToLoadLayout down far enough to refresh. */
interface OnRefreshListener {
    fun onRefresh()
}
