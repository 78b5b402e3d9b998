/*
 * Shows the user's video play records as a two-column staggered grid, grouped under time divider
 * items, with pull-to-refresh and load-more. onCreate wires up the adapter, the item decorations,
 * the refresh header and the sticky header, then makes the first request. Each page passes through
 * wrapperVideoRecordListData together with the adapter's current data before it is set or
 * appended. The activity registers with EventBus in onCreate and unregisters in onDestroy; between
 * those calls its two subscribers patch favorite and follow state on matching video items in
 * place.
 */
package com.melrevo.qingquvideo.ui

import android.os.Bundle
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.melrevo.base.util.Utils
import com.melrevo.base.view.swipetoload.OnRefreshListener
import com.melrevo.base.view.swipetoload.SwipeRefreshHeaderLayout
import com.melrevo.qingquvideo.R
import com.melrevo.qingquvideo.api.RequestService
import com.melrevo.qingquvideo.base.BaseActivity
import com.melrevo.qingquvideo.bean.VideoBean
import com.melrevo.qingquvideo.bean.VideoCreatorBean
import com.melrevo.qingquvideo.bean.VideoListTimeItem
import com.melrevo.qingquvideo.common.wrapperVideoRecordListData
import com.melrevo.qingquvideo.event.user.FollowUserEvent
import com.melrevo.qingquvideo.event.video.VideoFavoriteEvent
import com.melrevo.qingquvideo.http.BaseResponseSubscriber
import com.melrevo.qingquvideo.ui.main.home.adapter.StaggeredGridBorderExpandDecoration
import com.melrevo.qingquvideo.ui.main.mine.VideoPlayRecordAdapter
import com.melrevo.qingquvideo.util.adapter.loadMoreEndAuto
import com.melrevo.qingquvideo.view.sticky.StickyHeadContainer
import com.melrevo.qingquvideo.view.sticky.StickyItemDecoration

import kotlinx.android.synthetic.main.activity_video_record_list.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class VideoRecordListActivity : BaseActivity(), BaseQuickAdapter.RequestLoadMoreListener, OnRefreshListener {

    /**
     * Holds mixed items; the casts below treat view type 2018 as VideoBean and view type 2010 as
     * VideoListTimeItem.
     */
    private lateinit var videoPlayRecordAdapter: VideoPlayRecordAdapter

    /**
     * Text inside the sticky header container that shows the time description of the divider
     * currently pinned.
     */
    private lateinit var timeTextView: TextView

    override fun getLayoutId(): Int {
        return R.layout.activity_video_record_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subscribers only receive events while registered, so this call is paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this)
        record_navigation_bar.setBackClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        videoPlayRecordAdapter = VideoPlayRecordAdapter(ArrayList(), this)
        timeTextView = findViewById(R.id.item_divider_text_text)
        Utils.disableRecyclerViewChangeAnimations(swipe_target)
        swipe_target.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // Both decorations receive the divider view type 2010; the border spacing is 6dp converted
        // to pixels.
        swipe_target.addItemDecoration(StaggeredGridBorderExpandDecoration(CommonUtil.dip2px(this, 6f), 2010))
        swipe_target.addItemDecoration(StickyItemDecoration(video_list_shc, 2010))
        videoPlayRecordAdapter.bindToRecyclerView(swipe_target)
        videoPlayRecordAdapter.setEmptyView(R.layout.layout_list_empty_video)
        // When the list scrolls near its end, the adapter calls onLoadMoreRequested, which asks
        // for the next page.
        videoPlayRecordAdapter.setOnLoadMoreListener(this, swipe_target)
        refresh.setOnRefreshListener(this)
        val refreshHeader: SwipeRefreshHeaderLayout = findViewById(R.id.swipe_refresh_header)
        // The sticky header is hidden while the refresh header is visible. Once the refresh header
        // goes away, the sticky header comes back only if the adapter reports at least one item.
        refreshHeader.setmRefreshVisibleListener(object : SwipeRefreshHeaderLayout.RefreshVisibleListener {

            override fun onRefreshGone() {
                if (videoPlayRecordAdapter.itemCount > 0) {
                    video_list_shc.setShow(true)
                }
            }

            override fun onRefreshVisible() {
                video_list_shc.setShow(false)
            }
        })

        video_list_shc.setDataCallback(object : StickyHeadContainer.DataCallback {
            override fun onDataChange(pos: Int) {
                // pos can be negative, so it is checked first; the view-type check keeps the cast
                // limited to 2010 divider items.
                if (pos >= 0 && videoPlayRecordAdapter.getItemViewType(pos) == 2010) {
                    val videoListTimeItem = videoPlayRecordAdapter.getItem(pos) as VideoListTimeItem
                    timeTextView.text = videoListTimeItem.timeDesc
                }
            }
        })

        request(true) // 首次请求
    }


    /**
     * 请求
     */
    private fun request(refreshRequest: Boolean) {
        if (refreshRequest) {
            // Only refresh clears the subscriptions held by mRxManager, including a pending
            // load-more, so that load-more cannot append a page onto the reloaded list.
            mRxManager.reset()
        }

        // The paging cursor is 0 for a fresh list, or else the lastTimestamp of the last 2018
        // item. `last` throws if the data holds no such item.
        val lastTimestamp = if (refreshRequest) {
            0L
        } else {
            (videoPlayRecordAdapter.data.last {
                it.itemType == 2018
            } as VideoBean).lastTimestamp
        }
        // Asks for a page of 20 records older than the cursor.
        mRxManager.add(
            RequestService.getInstance().getVideoPlayRecordList(20, lastTimestamp)
            .subscribe(object : BaseResponseSubscriber<List<VideoBean>?>() {
                override fun responseOnNext(t: List<VideoBean>?) {
                    if (refreshRequest) {
                        refresh.isRefreshing = false
                        // On refresh, a null or empty result leaves the current list as it is;
                        // only the spinner stops.
                        if (t != null && !t.isEmpty()) {
                            // The data is cleared first, so the wrapper receives an empty current
                            // list along with the new records.
                            videoPlayRecordAdapter.data.clear()
                            videoPlayRecordAdapter.setNewData(
                                wrapperVideoRecordListData(
                                    videoPlayRecordAdapter.data,
                                    t.toMutableList()
                                )
                            )
                        }
                    } else {
                        // On load-more, the wrapper receives the existing data together with the
                        // new page, and only the items it returns are appended.
                        if (Utils.listNotEmpty(t)) {
                            videoPlayRecordAdapter.addData(
                                wrapperVideoRecordListData(
                                    videoPlayRecordAdapter.data,
                                    t!!.toMutableList()
                                )
                            )
                            videoPlayRecordAdapter.loadMoreComplete()
                        } else {
                            // An empty or null page ends load-more instead of completing it.
                            videoPlayRecordAdapter.loadMoreEndAuto()
                        }
                    }
                }

                override fun responseOnError(message: String?) {
                    super.responseOnError(message)
                    refresh.isRefreshing = false
                    // A failed refresh ends and shows a toast. A failed load-more also marks the
                    // adapter's load-more as failed.
                    if (!refreshRequest) {
                        videoPlayRecordAdapter.loadMoreFail()
                    }
                    // `message + ""` turns a null message into the text "null", so makeText always
                    // gets a string.
                    Toast.makeText(this@VideoRecordListActivity, message + "", Toast.LENGTH_SHORT)
                        .show()
                }
            })
        )

    }


    /**
     * 点赞视频时候，需要判断本页面是否有该Item，如果是修改喜欢或不喜欢状态
     */
    @Subscribe
    fun onFaoviteVideoEvent(favoriteEvent: VideoFavoriteEvent) {
        // Scans every 2018 item for this id. Type 1 sets favorited and any other type clears it.
        // For example, a count of 5 becomes 6 with type 1 and 4 otherwise. The "normal" payload is
        // passed so the adapter can rebind only part of the item.
        val videoId = favoriteEvent.videoId
        videoPlayRecordAdapter.data.forEachIndexed { index, multiItemEntity ->
            if (videoPlayRecordAdapter.getItemViewType(index) == 2018) {
                (multiItemEntity as VideoBean).let {
                    if (it.getId() == videoId) {
                        it.favorited = favoriteEvent.type == 1
                        val newFavoriteCount = it.favoriteds + if (favoriteEvent.type == 1) {
                            1
                        } else {
                            -1
                        }
                        it.favoriteds = newFavoriteCount
                        videoPlayRecordAdapter.notifyItemChanged(index, "normal")
                    }
                }
            }

        }

    }


    /**
     * 关注某人的时候
     */
    @Subscribe
    fun onUserFollowEvent(followUserEvent: FollowUserEvent) {
        // Matches on the creator's uid and skips items without a user. Every matching item is
        // updated, since one user can own several records.
        val userId = followUserEvent.userId
        videoPlayRecordAdapter.data.forEachIndexed { index, multiItemEntity ->
            if (videoPlayRecordAdapter.getItemViewType(index) == 2018) {
                (multiItemEntity as VideoBean).let {
                    it.user?.let { videoCreatorBean: VideoCreatorBean ->
                        if (videoCreatorBean.getUid() == userId) {
                            videoCreatorBean.followed = followUserEvent.type == 1
                            videoPlayRecordAdapter.notifyItemChanged(index, "normal")
                        }
                    }

                }
            }

        }

    }

    /**
     * Load-more pages on from the last video's timestamp, while refresh below starts again from 0.
     */
    override fun onLoadMoreRequested() {
        request(false)
    }

    override fun onRefresh() {
        request(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops event delivery once the activity is destroyed.
        EventBus.getDefault().unregister(this)
    }
}
