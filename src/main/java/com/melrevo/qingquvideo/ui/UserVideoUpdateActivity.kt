/*
 * Shows a paged, pull-to-refresh list of one user's latest videos with inline playback. onCreate
 * reads the user from the intent, wires the RecyclerView, sticky time header and refresh header,
 * then calls requestVideos(true). onRefresh and onLoadMoreRequested both go through requestVideos,
 * which either replaces or appends rows in the shared videoListAdapter. The scroll listener and
 * lifecycle callbacks tie GSYVideoManager playback to what is on screen and to the activity state.
 * The EventBus subscribers, registered in onCreate and unregistered in onDestroy, patch favorite
 * and follow state in rows already loaded.
 */
package com.melrevo.qingquvideo.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.melrevo.base.util.Utils
import com.melrevo.base.view.swipetoload.OnRefreshListener
import com.melrevo.base.view.swipetoload.SwipeRefreshHeaderLayout
import com.melrevo.base.view.swipetoload.SwipeToLoadLayout
import com.melrevo.qingquvideo.R
import com.melrevo.qingquvideo.api.RequestService
import com.melrevo.qingquvideo.base.BaseActivity
import com.melrevo.qingquvideo.bean.UserIdolVO
import com.melrevo.qingquvideo.bean.VideoBean
import com.melrevo.qingquvideo.bean.VideoListTimeItem
import com.melrevo.qingquvideo.common.wrapperVideoListData
import com.melrevo.qingquvideo.event.user.FollowUserEvent
import com.melrevo.qingquvideo.event.video.VideoFavoriteEvent
import com.melrevo.qingquvideo.http.BaseResponseSubscriber
import com.melrevo.qingquvideo.ui.main.home.adapter.VideoListAdapter
import com.melrevo.qingquvideo.util.adapter.loadMoreEndAuto
import com.melrevo.qingquvideo.view.sticky.StickyHeadContainer
import com.melrevo.qingquvideo.view.sticky.StickyItemDecoration
import imageloader.libin.com.images.loader.ImageLoader
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class UserVideoUpdateActivity : BaseActivity(), OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    companion object {
        /**
         * The extra key "user" must match the one onCreate reads with getParcelableExtra.
         */
        fun launchActivity(context: Context, user: UserIdolVO) {
            context.startActivity(Intent(context, UserVideoUpdateActivity::class.java).apply {
                putExtra("user", user)
            })
        }
    }

    /**
     * When false, the next onPause leaves the player running and sets this back to true, so each
     * reset skips only one pause.
     */
    var pausePlayerWhenActivityPause = true
    /**
     * Holds the last RecyclerView scroll state; 0 is the idle state, in which onScrolled does
     * nothing.
     */
    var scrollStatus = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_user_video_update
    }
    private lateinit var videoListLinearLayoutManager: LinearLayoutManager
    private var user : UserIdolVO ?= null
    private lateinit var videoListAdapter: VideoListAdapter
    private lateinit var timeTextView: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        timeTextView = findViewById(R.id.item_divider_text_text)
        user =  intent.getParcelableExtra("user")

        // A missing user ends the activity before any view or adapter setup, so the lateinit
        // fields stay unset.
        if (user == null) {
            Toast.makeText(this, "用户不存在", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        ImageLoader.with(this)
                .asCircle()
                .placeHolder(R.mipmap.pic_personage)
                .url(user?.avatarUrl)
                .into(findViewById(R.id.user_update_video_avatar))

        findViewById<TextView>(R.id.user_update_video_nick).text = "${user?.nickName} 的更新"
        findViewById<ImageView>(R.id.user_update_video_back_icon).setOnClickListener {
            finish()
        }


        videoListLinearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // The adapter starts empty and shows the empty-video layout until requestVideos fills it.
        videoListAdapter = VideoListAdapter(ArrayList<MultiItemEntity>(), this)
        findViewById<RecyclerView>(R.id.swipe_target).layoutManager = videoListLinearLayoutManager
        Utils.disableRecyclerViewChangeAnimations(findViewById(R.id.swipe_target))
        videoListAdapter.bindToRecyclerView(findViewById(R.id.swipe_target))
        videoListAdapter.setEmptyView(R.layout.layout_list_empty_video)
        findViewById<RecyclerView>(R.id.swipe_target).addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                scrollStatus = newState
            }

            private var firstVisibleItem = 0
            private var lastVisibleItem = 0
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // In full-screen the player is no longer tied to a row, so scrolling must not
                // release it.
                if (GSYVideoManager.isFullState(this@UserVideoUpdateActivity)) return
                // onScrolled can also fire after a relayout while the list is idle; only drag or
                // fling scrolling may release the player.
                if (scrollStatus == 0) return
                firstVisibleItem = videoListLinearLayoutManager.findFirstVisibleItemPosition()
                lastVisibleItem = videoListLinearLayoutManager.findLastVisibleItemPosition()
                // Only a player started with the tag "tagssss" at a non-negative position is
                // tracked. For example, with rows 3 to 6 visible and playback at row 8, the player
                // is released.
                if (GSYVideoManager.instance().playPosition >= 0 && GSYVideoManager.instance().playTag == "tagssss") {
                    val position = GSYVideoManager.instance().playPosition
                    if (position < firstVisibleItem || position > lastVisibleItem) {

                        if (GSYVideoManager.isFullState(this@UserVideoUpdateActivity)) {
                            return
                        }
                        //如果滑出去了上面和下面就释放
                        GSYVideoManager.releaseAllVideos()
                    }
                }

            }
        })
        val stickyItemDecoration = StickyItemDecoration(findViewById<StickyHeadContainer>(R.id.video_list_shc),
                2010)
        findViewById<RecyclerView>(R.id.swipe_target).addItemDecoration(stickyItemDecoration)

        videoListAdapter.setOnLoadMoreListener(this, findViewById(R.id.swipe_target))
        findViewById<SwipeToLoadLayout>(R.id.refresh).setOnRefreshListener(this)

        (findViewById<SwipeRefreshHeaderLayout>(R.id.swipe_refresh_header)).setmRefreshVisibleListener(object : SwipeRefreshHeaderLayout.RefreshVisibleListener{
            // Hides the sticky header while the refresh header is on screen. When the refresh
            // header goes, the sticky header comes back only if the adapter has items.
            override fun onRefreshVisible() {
                findViewById<StickyHeadContainer>(R.id.video_list_shc).setShow(false)
            }

            override fun onRefreshGone() {
                if (videoListAdapter.itemCount > 0) {
                    findViewById<StickyHeadContainer>(R.id.video_list_shc).setShow(true)
                }
            }

        })
        // Receives an adapter position and copies timeDesc into the sticky header's text only when
        // that position is a 2010 time row.
        findViewById<StickyHeadContainer>(R.id.video_list_shc).setDataCallback {
            if (it >= 0 && videoListAdapter.getItemViewType(it) == 2010) {
                val videoTime = videoListAdapter.getItem(it) as VideoListTimeItem
                timeTextView.setText(videoTime.timeDesc)
            }
        }
        requestVideos(true)
    }

    /**
     * Releases playback and resets mRxManager, which holds the request subscriptions, before
     * reloading from timestamp 0.
     */
    override fun onRefresh() {
        GSYVideoManager.releaseAllVideos()
        mRxManager.reset()
        requestVideos(true)
    }

    override fun onLoadMoreRequested() {
        requestVideos(false)
    }

    private fun requestVideos(refreshRequest: Boolean) {
        // A refresh starts at 0. A load-more continues from getLastTimestamp of the last 2018
        // video row, so it needs at least one such row, since last{} throws when nothing matches.
        val publishTime = if (refreshRequest) 0L else (videoListAdapter.data.last { it.getItemType() == 2018 } as VideoBean).getLastTimestamp();
        // A missing uid is sent as -1.
        mRxManager.add(RequestService.getInstance().getUserLatestVideos(20, publishTime, user?.uid ?: -1, -1, 4)
                .subscribe(object : BaseResponseSubscriber<List<VideoBean>>() {
                    override fun responseOnNext(data: List<VideoBean>?) {
                        (findViewById<SwipeToLoadLayout>(R.id.refresh)).isRefreshing = false
                        // On refresh the list is cleared first, so wrapperVideoListData sees an
                        // empty list. A null response is treated as an empty list.
                        if (refreshRequest) {
                            videoListAdapter.data.clear()
                            videoListAdapter.setNewData(wrapperVideoListData(videoListAdapter.data, ArrayList<VideoBean>(data ?: emptyList())))
                        } else {
                            // An empty or null page ends paging through loadMoreEndAuto. Otherwise
                            // the footer is completed and the wrapped page is appended after the
                            // existing rows.
                            if (!Utils.listNotEmpty(data)) {
                                videoListAdapter.loadMoreEndAuto()
                            } else {
                                videoListAdapter.loadMoreComplete()
                                videoListAdapter.addData(wrapperVideoListData(videoListAdapter.data, ArrayList<VideoBean>(data)))
                            }
                        }
                    }
                    // Stops the refresh spinner and shows the message. Only a load-more failure
                    // marks the footer as failed; a failed refresh keeps the current rows.
                    override fun responseOnError(errorMessage: String?) {
                        findViewById<SwipeToLoadLayout>(R.id.refresh).isRefreshing = false
                        super.responseOnError(errorMessage)
                        Toast.makeText(this@UserVideoUpdateActivity, "$errorMessage", Toast.LENGTH_SHORT).show()
                        if (!refreshRequest)  videoListAdapter.loadMoreFail()
                    }
                }))
    }

    override fun onPause() {
        super.onPause()
        // Pauses playback unless the one-shot flag asked to keep it running.
        if (pausePlayerWhenActivityPause) {
            GSYVideoManager.onPause()
        } else {
            pausePlayerWhenActivityPause = true
        }

    }

    override fun onResume() {
        super.onResume()
        // Resumes playback with false as its argument, whenever the activity comes back.
        GSYVideoManager.onResume(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here pairs with the register in onCreate. Releasing the videos stops
        // playback that would otherwise outlive the activity.
        EventBus.getDefault().unregister(this)
        GSYVideoManager.releaseAllVideos()
    }

    override fun onBackPressed() {
        // If GSYVideoManager handles back by leaving full-screen, the activity stays open.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }

    /**
     * Scans every 2018 video row for the event's videoId. Type 1 marks the row favorited and adds
     * one to the count; any other type clears the flag and subtracts one, so a count of 5 becomes
     * 6 or 4. The "normal" payload asks the adapter for a partial rebind of that row.
     */
    @Subscribe
    public fun onFaoviteVideoEvent(favoriteEvent: VideoFavoriteEvent) {
        val videoId : Int = favoriteEvent.videoId
        for ((index, entity) in videoListAdapter.data.withIndex()) {
            if (videoListAdapter.getItemViewType(index) == 2018) {
                val videoBean = entity as VideoBean
                if (videoBean.id == videoId) {
                    videoBean.setFavorited(favoriteEvent.type == 1)
                    videoBean.setFavoriteds(videoBean.getFavoriteds() + if (favoriteEvent.type == 1) 1 else -1)
                    videoListAdapter.notifyItemChanged(index, "normal")
                }
            }
        }
    }


    /**
     * Every 2018 row whose video user has the event's uid gets the follow flag, so several rows
     * can change for one event. Rows without a user are skipped.
     */
    @Subscribe
    public fun onUserFollowEvent(followUserEvent: FollowUserEvent) {
        val userId: Int = followUserEvent.userId
        for ((index, value) in videoListAdapter.data.withIndex()) {
            if (videoListAdapter.getItemViewType(index) == 2018) {
                var videoBean = value as VideoBean
                if (videoBean.user != null && videoBean.user?.uid == userId) {
                    videoBean.user?.setFollowed(followUserEvent.type == 1)
                    videoListAdapter.notifyItemChanged(index, "normal")
                }
            }
        }
    }
}
