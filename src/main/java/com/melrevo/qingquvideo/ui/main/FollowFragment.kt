/*
 * Lists the users the signed-in user follows, or a login prompt and an empty list when signed out.
 * The list loads when the view is created, then reloads on a tab click and on login, logout and
 * follow-change events from EventBus. Every load first resets the fragment's own RxManager, so
 * only the latest request can fill the adapter. Tapping a row opens that user's video updates, and
 * another entry opens the recommended users.
 */
package com.melrevo.qingquvideo.ui.main

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melrevo.qingquvideo.R
import com.melrevo.qingquvideo.api.RequestService
import com.melrevo.qingquvideo.bean.UserIdolVO
import com.melrevo.qingquvideo.common.checkLogin
import com.melrevo.qingquvideo.common.isLogin
import com.melrevo.qingquvideo.event.user.FollowUserEvent
import com.melrevo.qingquvideo.event.user.LoginEvent
import com.melrevo.qingquvideo.event.user.LogoutEvent
import com.melrevo.qingquvideo.http.BaseResponseSubscriber
import com.melrevo.qingquvideo.http.RxManager
import com.melrevo.qingquvideo.ui.RecommendUserActivity
import com.melrevo.qingquvideo.ui.UserVideoUpdateActivity
import imageloader.libin.com.images.loader.ImageLoader
import kotlinx.android.synthetic.main.fragment_follow.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FollowFragment : Fragment() {

    /**
     * This manager belongs to the fragment and is reset before each load and in onDestroy.
     */
    private val rxManager = RxManager()
    private lateinit var followUserAdapter: FollowUserAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment registers in onCreate and unregisters in onDestroy, so events can arrive
        // while no view exists. requestFollowUsers checks for that.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_follow, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        follow_recommend_entry.setOnClickListener { RecommendUserActivity.launchActivity(activity!!) }
        follow_login_prompt.setOnClickListener { checkLogin(activity!!) }
        follow_user_list.layoutManager = LinearLayoutManager(activity)
        followUserAdapter = FollowUserAdapter(activity!!)
        followUserAdapter.bindToRecyclerView(follow_user_list)
        // Shown when the list is empty, whether the user follows nobody or is signed out.
        followUserAdapter.setEmptyView(R.layout.layout_follow_empty)
        followUserAdapter.setOnItemClickListener { adapter, _, position ->
            UserVideoUpdateActivity.launchActivity(activity!!, adapter.getItem(position) as UserIdolVO)
        }
        requestFollowUsers()
    }

    private fun requestFollowUsers() {
        // Without a view, the synthetic view lookups and the adapter would not be ready. An event
        // arriving then is ignored and the list is loaded later by onViewCreated.
        if (view == null) return
        // Cancels any load still running, so a slow reply cannot overwrite a newer state, e.g. a
        // logout during a load.
        rxManager.reset()
        if (!isLogin()) {
            follow_login_prompt.visibility = View.VISIBLE
            // Clearing the rows shows the empty view under the login prompt.
            followUserAdapter.setNewData(null)
            return
        }
        follow_login_prompt.visibility = View.GONE
        rxManager.add(RequestService.getInstance().getFollowUsers()
                .subscribe(object : BaseResponseSubscriber<List<UserIdolVO>>() {
                    // Failures fall to the base handler, which only logs, so the list keeps its
                    // previous rows and no message is shown.
                    override fun responseOnNext(data: List<UserIdolVO>?) {
                        // A null list clears the rows.
                        followUserAdapter.setNewData(data?.toMutableList())
                    }
                }))
    }

    /**
     * Called from outside the fragment, and needs the view to exist because it touches
     * follow_user_list directly.
     */
    fun onTabClickRefresh() {
        follow_user_list.scrollToPosition(0)
        requestFollowUsers()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogin(event: LoginEvent) = requestFollowUsers()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogout(event: LogoutEvent) = requestFollowUsers()

    /**
     * Both follow and unfollow, from any screen, trigger a full reload rather than a change to one
     * row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFollowUser(event: FollowUserEvent) = requestFollowUsers()

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        rxManager.reset()
    }
}

/**
 * Binds each followed user as a round avatar, with a placeholder, and a nickname.
 */
private class FollowUserAdapter(private val context: Context) :
        BaseQuickAdapter<UserIdolVO, BaseViewHolder>(R.layout.layout_item_follow_user, ArrayList()) {

    override fun convert(helper: BaseViewHolder, item: UserIdolVO) {
        ImageLoader.with(context).asCircle().placeHolder(R.mipmap.pic_personage)
                .url(item.avatarUrl).into(helper.getView(R.id.follow_user_avatar))
        // A null nickname shows as empty text.
        helper.setText(R.id.follow_user_nick, item.nickName ?: "")
    }
}
