/*
 * Holds a grid adapter plus two bind functions that VideoPlayRecordAdapter also uses.
 * bindVideoGrid draws the whole cell. bindVideoGridState redraws only the favourite icon and count
 * and the nick with its follow suffix, so payload rebinds can skip the cover image.
 */
package com.melrevo.qingquvideo.ui.main.home.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseViewHolder
import com.melrevo.base.util.Utils
import com.melrevo.qingquvideo.R
import com.melrevo.qingquvideo.bean.VideoBean
import com.melrevo.qingquvideo.util.adapter.BaseQuickExpandAdapter
import imageloader.libin.com.images.loader.ImageLoader

class VideoListGridAdapter(layoutResId: Int, data: MutableList<VideoBean>, private val context: Context) :
        BaseQuickExpandAdapter<VideoBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: VideoBean) {
        bindVideoGrid(helper, item, context)
    }
}

/** Binds a layout_item_video_grid row. */
internal fun bindVideoGrid(helper: BaseViewHolder, video: VideoBean, context: Context) {
    ImageLoader.with(context).url(video.coverImg?.coverImgPath).into(helper.getView(R.id.video_grid_cover))
    helper.setText(R.id.video_grid_title, video.title ?: "")
    bindVideoGridState(helper, video)
}

/** The parts of the row that favourite and follow events change. */
internal fun bindVideoGridState(helper: BaseViewHolder, video: VideoBean) {
    helper.setImageResource(R.id.video_grid_favorite_icon,
            if (video.favorited) R.mipmap.icon_video_collect else R.mipmap.icon_video_collect_n)
    // The favourite count is formatted through Utils.formatCount.
    helper.setText(R.id.video_grid_favorite_count, Utils.formatCount(video.favoriteds))
    // The followed suffix is appended only when user.followed is true; a null user gives empty
    // text with no suffix.
    helper.setText(R.id.video_grid_nick, (video.user?.nickName ?: "") + if (video.user?.followed == true) " · 已关注" else "")
}
