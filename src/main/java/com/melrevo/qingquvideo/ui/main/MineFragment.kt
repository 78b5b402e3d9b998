/*
 * Shows the signed-in user's avatar and nick, three entries that open their screens only when
 * checkLogin passes, a sign-out button, and a horizontal strip of recent play records filled by
 * requestVideoPlayRecord. The fragment is registered on EventBus from onCreate to onDestroy, which
 * is longer than its view lives, so showUserInfo and requestVideoPlayRecord both return early
 * while there is no view. Login and logout events redraw the header and reload the strip. A user
 * info update redraws only the header.
 */
package com.melrevo.qingquvideo.ui.main

import android.content.Context
import android.content.Intent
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
import com.melrevo.qingquvideo.bean.VideoBean
import com.melrevo.qingquvideo.common.checkLogin
import com.melrevo.qingquvideo.common.currentUser
import com.melrevo.qingquvideo.common.isLogin
import com.melrevo.qingquvideo.common.logout
import com.melrevo.qingquvideo.event.user.LoginEvent
import com.melrevo.qingquvideo.event.user.LogoutEvent
import com.melrevo.qingquvideo.event.user.UserInfoUpdateEvent
import com.melrevo.qingquvideo.http.BaseResponseSubscriber
import com.melrevo.qingquvideo.http.RxManager
import com.melrevo.qingquvideo.ui.EditUserInfoActivity
import com.melrevo.qingquvideo.ui.FavoriteActivity
import com.melrevo.qingquvideo.ui.VideoDetailActivity
import com.melrevo.qingquvideo.ui.VideoRecordListActivity
import imageloader.libin.com.images.loader.ImageLoader
import kotlinx.android.synthetic.main.fragment_mine.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineFragment : Fragment() {

    /**
     * Holds the record request subscription; it is reset before each new request and again in
     * onDestroy.
     */
    private val rxManager = RxManager()
    /**
     * Assigned in onViewCreated. Because of the view == null checks, event handlers that run
     * before then never read it.
     */
    private lateinit var playRecordAdapter: MinePlayRecordAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here rather than with the view keeps login and logout events arriving while
        // the view is gone. The handlers' view checks cover that case.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_mine, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = activity!!
        mine_user_layout.setOnClickListener {
            // Each entry opens its screen only when checkLogin returns true; otherwise the tap has
            // no effect here.
            if (checkLogin(context)) startActivity(Intent(context, EditUserInfoActivity::class.java))
        }
        mine_record_entry.setOnClickListener {
            if (checkLogin(context)) startActivity(Intent(context, VideoRecordListActivity::class.java))
        }
        mine_favorite_entry.setOnClickListener {
            if (checkLogin(context)) startActivity(Intent(context, FavoriteActivity::class.java))
        }
        mine_logout.setOnClickListener { logout() }
        // A horizontal strip, not reversed.
        mine_record_list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        playRecordAdapter = MinePlayRecordAdapter(context)
        playRecordAdapter.bindToRecyclerView(mine_record_list)
        // The cast holds because this adapter is typed to VideoBean.
        playRecordAdapter.setOnItemClickListener { adapter, _, position ->
            VideoDetailActivity.launchActivity(context, adapter.getItem(position) as VideoBean)
        }
        // Fills the view once on creation; after that, the event handlers below refresh it.
        showUserInfo()
        requestVideoPlayRecord()
    }

    private fun showUserInfo() {
        // Events can arrive while the fragment exists without a view, and the synthetic view
        // lookups below need one.
        if (view == null) return
        if (isLogin()) {
            ImageLoader.with(activity!!).asCircle().placeHolder(R.mipmap.pic_personage)
                    .url(currentUser?.avatarUrl).into(mine_avatar)
            // A missing user or nick shows an empty nick rather than the login prompt.
            mine_nick.text = currentUser?.nickName ?: ""
            mine_logout.visibility = View.VISIBLE
        } else {
            mine_avatar.setImageResource(R.mipmap.pic_personage)
            mine_nick.setText(R.string.main_login_prompt)
            mine_logout.visibility = View.GONE
        }
    }

    fun requestVideoPlayRecord() {
        if (view == null) return
        // Reset runs before both branches, so a sign-out resets whatever record request rxManager
        // still holds before the strip is emptied.
        rxManager.reset()
        if (!isLogin()) {
            // Signed out: the strip is emptied and no request is made.
            playRecordAdapter.setNewData(null)
            return
        }
        rxManager.add(RequestService.getInstance().getVideoPlayRecordList(10, 0L)
                .subscribe(object : BaseResponseSubscriber<List<VideoBean>>() {
                    override fun responseOnNext(data: List<VideoBean>?) {
                        // A null body passes null, which setNewData treats as an empty list, as in
                        // the signed-out case.
                        playRecordAdapter.setNewData(data?.toMutableList())
                    }
                }))
    }

    /**
     * MAIN mode is used because every handler here touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogin(event: LoginEvent) {
        showUserInfo()
        requestVideoPlayRecord()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogout(event: LogoutEvent) {
        showUserInfo()
        requestVideoPlayRecord()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoUpdate(event: UserInfoUpdateEvent) = showUserInfo()

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Unregisters and resets together, so neither events nor the record request stay tied to
        // the destroyed fragment.
        rxManager.reset()
    }
}

/**
 * Each record shows its cover and title; the adapter starts with an empty list until setNewData
 * fills it.
 */
private class MinePlayRecordAdapter(private val context: Context) :
        BaseQuickAdapter<VideoBean, BaseViewHolder>(R.layout.layout_item_mine_play_record, ArrayList()) {

    override fun convert(helper: BaseViewHolder, item: VideoBean) {
        ImageLoader.with(context).url(item.coverImg?.coverImgPath).into(helper.getView(R.id.mine_record_cover))
        helper.setText(R.id.mine_record_title, item.title ?: "")
    }
}
