/*
 * A grid adapter for a user's videos whose convert hands each row to bindUserVideoGrid.
 * UserMainPageAdapter uses the same function for its video cells, so both show the cover, title
 * and play count the same way.
 */
package com.melrevo.qingquvideo.ui.main.home.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseViewHolder
import com.melrevo.base.util.Utils
import com.melrevo.qingquvideo.R
import com.melrevo.qingquvideo.bean.VideoBean
import com.melrevo.qingquvideo.util.adapter.BaseQuickExpandAdapter
import imageloader.libin.com.images.loader.ImageLoader

class UserVideoListGridAdapter(layoutResId: Int, data: MutableList<VideoBean>, private val context: Context) :
        BaseQuickExpandAdapter<VideoBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: VideoBean) {
        bindUserVideoGrid(helper, item, context)
    }
}

/** Binds a layout_item_user_video_grid row. */
internal fun bindUserVideoGrid(helper: BaseViewHolder, video: VideoBean, context: Context) {
    ImageLoader.with(context).url(video.coverImg?.coverImgPath).into(helper.getView(R.id.user_video_grid_cover))
    helper.setText(R.id.user_video_grid_title, video.title ?: "")
    // The play count goes through Utils.formatCount before the suffix is appended; a null title
    // shows as empty.
    helper.setText(R.id.user_video_grid_play_count, Utils.formatCount(video.playCount) + "次观看")
}
