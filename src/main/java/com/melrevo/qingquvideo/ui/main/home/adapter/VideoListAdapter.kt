/*
 * A single-column list that mixes day rows (VideoListTimeItem) with VideoBean rows. A full bind
 * fills the cover, title and author, then calls bindState. A bind with the "normal" payload reruns
 * only bindState, so the favourite icon and count and the follow button change without reloading
 * images. Follow taps go through toggleFollow, which other adapters share.
 */
package com.melrevo.qingquvideo.ui.main.home.adapter

import android.content.Context
import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.melrevo.base.util.Utils
import com.melrevo.qingquvideo.R
import com.melrevo.qingquvideo.bean.VideoBean
import com.melrevo.qingquvideo.bean.VideoListTimeItem
import com.melrevo.qingquvideo.common.checkLogin
import com.melrevo.qingquvideo.common.followUser
import com.melrevo.qingquvideo.common.unFollowUser
import com.melrevo.qingquvideo.ui.VideoDetailActivity
import com.melrevo.qingquvideo.util.adapter.BaseMultiItemExpandAdapter
import com.melrevo.qingquvideo.view.FollowButton
import imageloader.libin.com.images.loader.ImageLoader

/** Videos in one column after their day rows (2010); the payload "normal" redraws only favourite and follow state. */
class VideoListAdapter(data: MutableList<MultiItemEntity>, private val context: Context) :
        BaseMultiItemExpandAdapter<MultiItemEntity, BaseViewHolder>(data) {

    init {
        // Layouts are keyed by item type, so each entity's itemType must be 2010 or 2018.
        addItemType(2010, R.layout.layout_item_video_list_time)
        addItemType(2018, R.layout.layout_item_video_list)
        // The safe cast yields null on day rows, so tapping them does nothing.
        setOnItemClickListener { adapter, _, position ->
            (adapter.getItem(position) as? VideoBean)?.let { VideoDetailActivity.launchActivity(context, it) }
        }
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        if (item is VideoListTimeItem) {
            helper.setText(R.id.item_time_text, item.timeDesc)
            return
        }
        // Any item that is not a day row is cast here; an entity of another class would throw
        // ClassCastException.
        val video = item as VideoBean
        ImageLoader.with(context).url(video.coverImg?.coverImgPath).into(helper.getView(R.id.video_list_cover))
        helper.setText(R.id.video_list_title, video.title ?: "")
        ImageLoader.with(context).asCircle().placeHolder(R.mipmap.pic_personage)
                .url(video.user?.avatarUrl).into(helper.getView(R.id.video_list_avatar))
        helper.setText(R.id.video_list_nick, video.user?.nickName ?: "")
        // The listener reads video.user when tapped, so it uses the followed flag of the VideoBean
        // bound at that moment.
        helper.getView<View>(R.id.video_list_follow).setOnClickListener {
            video.user?.let { toggleFollow(context, it.uid, it.followed) }
        }
        bindState(helper, video)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity, postion: Int, payloads: List<Any>) {
        // Day rows, and payloads without "normal", redraw nothing in this override.
        if (item is VideoBean && "normal" in payloads) bindState(helper, item)
    }

    private fun bindState(helper: BaseViewHolder, video: VideoBean) {
        helper.setImageResource(R.id.video_list_favorite_icon,
                if (video.favorited) R.mipmap.icon_video_collect else R.mipmap.icon_video_collect_n)
        helper.setText(R.id.video_list_favorite_count, Utils.formatCount(video.favoriteds))
        val follow = helper.getView<FollowButton>(R.id.video_list_follow)
        // A video without an author hides the button and shows it unfollowed.
        follow.visibility = if (video.user == null) View.GONE else View.VISIBLE
        follow.setFollowStatus(video.user?.followed == true)
    }
}

/** Signed in: unfollows a followed user, else follows; signed out: the login screen. */
internal fun toggleFollow(context: Context, uid: Int, followed: Boolean) {
    if (checkLogin(context)) {
        // The caller's followed flag decides which call is made; the row is not changed here.
        if (followed) unFollowUser(uid) else followUser(uid)
    }
}
