/*
 * Builds one pager page per recommend tag. Each page is a RecommendUserListFragment that receives
 * that tag's users as a parcelable list under "users". The fragment shows them in a vertical list:
 * tapping a row opens the user's page, and the follow button calls toggleFollow. The button's look
 * changes only when a FollowUserEvent reaches the fragment and rebinds the matching rows, not at
 * the moment of the tap.
 */
package com.melrevo.qingquvideo.ui.main.home.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melrevo.qingquvideo.R
import com.melrevo.qingquvideo.bean.RecommendUserTagBean
import com.melrevo.qingquvideo.bean.VideoCreatorBean
import com.melrevo.qingquvideo.event.user.FollowUserEvent
import com.melrevo.qingquvideo.ui.UserMainPageActivity
import com.melrevo.qingquvideo.view.FollowButton
import imageloader.libin.com.images.loader.ImageLoader
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/** One page per recommend tag, listing the users recommended under it. */
class RecommendUserListPagerAdapter(fm: FragmentManager, pager: ViewPager, private val tags: List<RecommendUserTagBean>) :
        FragmentPagerAdapter(fm) {

    /**
     * FragmentPagerAdapter calls this only when no fragment for the position is attached yet, so
     * every call builds a new fragment.
     */
    override fun getItem(position: Int): Fragment = RecommendUserListFragment().apply {
        // A tag with null users gets an empty list. The list is copied into an ArrayList because
        // putParcelableArrayList takes only that type.
        arguments = Bundle().apply { putParcelableArrayList("users", ArrayList(tags[position].users ?: emptyList())) }
    }

    override fun getCount(): Int = tags.size
}

/** A tag's users: a tap opens the user's page, the button follows or unfollows. */
class RecommendUserListFragment : Fragment() {

    /**
     * Built in onCreateView and read by onFollowEvent, which runs only while the view exists.
     */
    private lateinit var userAdapter: BaseQuickAdapter<VideoCreatorBean, BaseViewHolder>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        userAdapter = object : BaseQuickAdapter<VideoCreatorBean, BaseViewHolder>(R.layout.layout_item_recommend_user,
                arguments!!.getParcelableArrayList<VideoCreatorBean>("users")) {
            override fun convert(helper: BaseViewHolder, item: VideoCreatorBean) {
                ImageLoader.with(helper.itemView.context).asCircle().placeHolder(R.mipmap.pic_personage)
                        .url(item.avatarUrl).into(helper.getView(R.id.recommend_user_avatar))
                // The nick goes on the first line and the video and fan counts on the second; a
                // null nick leaves the first line empty.
                helper.setText(R.id.recommend_user_nick, "${item.nickName ?: ""}\n${item.videos} 个视频 · ${item.fans} 粉丝")
                val follow = helper.getView<FollowButton>(R.id.recommend_user_follow)
                follow.setFollowStatus(item.followed)
                // Passes item.followed as read when the row was bound; the row is rebound with the
                // new value by onFollowEvent.
                follow.setOnClickListener { toggleFollow(follow.context, item.uid, item.followed) }
            }
        }
        // The position indexes data directly because this adapter has no header rows.
        userAdapter.setOnItemClickListener { _, view, position ->
            UserMainPageActivity.launchActivity(view.context, userAdapter.data[position].uid)
        }
        val list = RecyclerView(inflater.context)
        list.layoutManager = LinearLayoutManager(inflater.context)
        userAdapter.bindToRecyclerView(list)
        // Registered here and unregistered in onDestroyView, so there is one registration per
        // view. EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().register(this)
        return list
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Default thread mode: the handler runs on the thread that posts the event.
     */
    @Subscribe
    fun onFollowEvent(event: FollowUserEvent) {
        // Every row with the event's uid is updated: type 1 marks it followed, and any other type
        // marks it not followed.
        userAdapter.data.forEachIndexed { index, user ->
            if (user.uid == event.userId) {
                user.followed = event.type == 1
                userAdapter.notifyItemChanged(index)
            }
        }
    }
}
