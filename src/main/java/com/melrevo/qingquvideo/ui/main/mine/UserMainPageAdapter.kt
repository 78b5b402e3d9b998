/*
 * A multi-type adapter for a user's page in a two-column grid. VideoBean rows bind as grid cells
 * through bindUserVideoGrid. Every other entity is first set full-span, then bound by its class: a
 * header with avatar, counts and follow button; a sort row whose label follows sortType; or an
 * empty-state row.
 */
package com.melrevo.qingquvideo.ui.main.mine

import android.content.Context
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.melrevo.qingquvideo.R
import com.melrevo.qingquvideo.bean.UserMainEntity
import com.melrevo.qingquvideo.bean.UserMainHeaderBean
import com.melrevo.qingquvideo.bean.UserMainSortEntity
import com.melrevo.qingquvideo.bean.VideoBean
import com.melrevo.qingquvideo.ui.main.home.adapter.bindUserVideoGrid
import com.melrevo.qingquvideo.ui.main.home.adapter.toggleFollow
import com.melrevo.qingquvideo.util.adapter.BaseMultiItemExpandAdapter
import com.melrevo.qingquvideo.view.FollowButton
import imageloader.libin.com.images.loader.ImageLoader

/** A user's page: header (2) and sort row (1) across both columns, then the videos (2018) or the empty row (3). */
class UserMainPageAdapter(data: MutableList<MultiItemEntity>, private val context: Context) :
        BaseMultiItemExpandAdapter<MultiItemEntity, BaseViewHolder>(data) {

    init {
        // Each entity's itemType must be one of these four keys, or no layout is registered for
        // it.
        addItemType(2, R.layout.layout_item_user_main_header)
        addItemType(1, R.layout.layout_item_user_main_sort)
        addItemType(2018, R.layout.layout_item_user_video_grid)
        addItemType(3, R.layout.layout_item_user_main_empty)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        if (item is VideoBean) {
            bindUserVideoGrid(helper, item, context)
            return
        }
        // Reached only for non-video rows, which lets them cross both columns.
        setFullSpan(helper)
        when (item) {
            is UserMainHeaderBean -> {
                ImageLoader.with(context).asCircle().placeHolder(R.mipmap.pic_personage)
                        .url(item.avatarUrl).into(helper.getView(R.id.user_header_avatar))
                helper.setText(R.id.user_header_nick, "${item.nickName ?: ""}\n${item.videos} 视频 · ${item.fans} 粉丝 · ${item.follows} 关注")
                val follow = helper.getView<FollowButton>(R.id.user_header_follow)
                follow.setFollowStatus(item.followed)
                // Uses item.followed as bound; the button shows a new state only after the header
                // is rebound with changed data.
                follow.setOnClickListener { toggleFollow(context, item.uid, item.followed) }
            }
            is UserMainSortEntity -> {
                // sortType 1 picks the first label, and any other value the second.
                helper.setText(R.id.all_video_sort_text, if (item.sortType == 1) "最热 ▾" else "最新 ▾")
                // Sends taps on the sort text to the item child click listener set on this adapter
                // by its owner.
                helper.addOnClickListener(R.id.all_video_sort_text)
            }
            is UserMainEntity -> helper.setText(R.id.user_main_empty_text, item.content ?: "还没有发布视频")
        }
    }
}
