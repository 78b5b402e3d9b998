package com.melrevo.qingquvideo.util.adapter

import com.chad.library.adapter.base.BaseQuickAdapter

/** Ends load more; the "no more" footer stays only on a list longer than the screen. */
val loadMoreEndAuto: BaseQuickAdapter<*, *>.() -> Unit = {
    val list = recyclerView
    loadMoreEnd(list == null || !(list.canScrollVertically(1) || list.canScrollVertically(-1)))
}
