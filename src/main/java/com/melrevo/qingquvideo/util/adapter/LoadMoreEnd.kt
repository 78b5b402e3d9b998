package com.melrevo.qingquvideo.util.adapter

import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * Ends load more once the last page has come: the "no more" footer stays when the list is longer
 * than the screen, a list that fits the screen drops the footer. A value of extension function
 * type, so both `adapter.loadMoreEndAuto()` and `loadMoreEndAuto(adapter)` call it.
 */
val loadMoreEndAuto: BaseQuickAdapter<*, *>.() -> Unit = {
    val list = recyclerView
    loadMoreEnd(list == null || !(list.canScrollVertically(1) || list.canScrollVertically(-1)))
}
