/*
 * Shows the play history in two columns. Day rows (VideoListTimeItem) are made full-span; videos
 * are drawn by the shared bindVideoGrid. A "normal" payload redraws only bindVideoGridState.
 * Tapping a video opens its detail screen, and day rows ignore taps.
 */
package com.melrevo.qingquvideo.ui.main.mine

import android.content.Context
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.melrevo.qingquvideo.R
import com.melrevo.qingquvideo.bean.VideoBean
import com.melrevo.qingquvideo.bean.VideoListTimeItem
import com.melrevo.qingquvideo.ui.VideoDetailActivity
import com.melrevo.qingquvideo.ui.main.home.adapter.bindVideoGrid
import com.melrevo.qingquvideo.ui.main.home.adapter.bindVideoGridState
import com.melrevo.qingquvideo.util.adapter.BaseMultiItemExpandAdapter

/** The play history in two columns after full-width day rows (2010). */
class VideoPlayRecordAdapter(data: MutableList<MultiItemEntity>, private val context: Context) :
        BaseMultiItemExpandAdapter<MultiItemEntity, BaseViewHolder>(data) {

    init {
        addItemType(2010, R.layout.layout_item_video_list_time)
        addItemType(2018, R.layout.layout_item_video_grid)
        setOnItemClickListener { adapter, _, position ->
            (adapter.getItem(position) as? VideoBean)?.let { VideoDetailActivity.launchActivity(context, it) }
        }
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        if (item is VideoListTimeItem) {
            // Full span lets the day row cross both columns, and StaggeredGridBorderDecoration
            // gives any full-span row zero offsets.
            setFullSpan(helper)
            helper.setText(R.id.item_time_text, item.timeDesc)
        } else {
            // Any item that is not a day row is cast to VideoBean.
            bindVideoGrid(helper, item as VideoBean, context)
        }
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity, postion: Int, payloads: List<Any>) {
        // As in VideoListAdapter, only a VideoBean whose payloads hold "normal" is redrawn.
        if (item is VideoBean && "normal" in payloads) bindVideoGridState(helper, item)
    }
}
