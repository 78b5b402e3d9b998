/*
 * Shows the home video feed as a linear list or a two-column staggered grid. The videos list is
 * the master copy. Each style switch builds a new adapter from a copy of it, so loaded pages
 * survive the switch. Pages of 20 are fetched by the lastTimestamp cursor. A refresh resets
 * pending requests and replaces everything, while load-more appends. Follow events update matching
 * rows in place, and the EventBus registration follows the view's lifetime.
 */
package com.melrevo.qingquvideo.ui.main

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.melrevo.base.util.PrefUtils
import com.melrevo.base.util.Utils
import com.melrevo.qingquvideo.R
import com.melrevo.qingquvideo.api.RequestService
import com.melrevo.qingquvideo.bean.VideoBean
import com.melrevo.qingquvideo.event.user.FollowUserEvent
import com.melrevo.qingquvideo.http.BaseResponseSubscriber
import com.melrevo.qingquvideo.http.RxManager
import com.melrevo.qingquvideo.ui.MainActivity
import com.melrevo.qingquvideo.ui.VideoDetailActivity
import com.melrevo.qingquvideo.ui.main.home.adapter.StaggeredGridBorderDecoration
import com.melrevo.qingquvideo.ui.main.home.adapter.VideoListAdapter
import com.melrevo.qingquvideo.ui.main.home.adapter.VideoListGridAdapter
import com.melrevo.qingquvideo.ui.main.search.SearchActivity
import com.melrevo.qingquvideo.util.ToastUtil
import com.melrevo.qingquvideo.util.adapter.loadMoreEndAuto
import kotlinx.android.synthetic.main.fragment_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class HomeFragment : Fragment(), BaseQuickAdapter.RequestLoadMoreListener {

    private val rxManager = RxManager()
    /**
     * Adapters get copies of this list, so each page must be added both here and to the adapter.
     */
    private val videos = ArrayList<VideoBean>()
    private lateinit var videoListAdapter: BaseQuickAdapter<VideoBean, BaseViewHolder>
    private lateinit var gridDecoration: StaggeredGridBorderDecoration

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroyView, because the event handler reads
        // videoListAdapter, which belongs to the view.
        EventBus.getDefault().register(this)
        home_search_entry.setOnClickListener { startActivity(Intent(activity, SearchActivity::class.java)) }
        home_list_style_toggle.setOnClickListener {
            val mainActivity = activity as MainActivity
            mainActivity.toggleListStyle()
            // Runs after the toggle, so it stores true when the new style is LINEAR.
            PrefUtils.putBoolean(mainActivity, "LIST_ARRANGE_SINGLE", mainActivity.getVideoListStyle() == MainActivity.LINEAR)
            setUpVideoList()
        }
        // 6dp is converted to px once and reused on every grid setup.
        gridDecoration = StaggeredGridBorderDecoration(CommonUtil.dip2px(activity, 6f))
        setUpVideoList()
        requestVideos(true)
    }

    @Suppress("UNCHECKED_CAST")
    private fun setUpVideoList() {
        // Stops playback before the rows that hold players are replaced.
        GSYVideoManager.releaseAllVideos()
        val linear = (activity as MainActivity).getVideoListStyle() == MainActivity.LINEAR
        home_list_style_toggle.setText(if (linear) R.string.main_style_to_grid else R.string.main_style_to_linear)
        // Removed every time and re-added only for the grid, so the linear list has no spacing and
        // repeated setups never stack it.
        home_video_list.removeItemDecoration(gridDecoration)
        if (linear) {
            home_video_list.layoutManager = LinearLayoutManager(activity)
            // The unchecked cast lets both adapters share one field. It holds because only
            // VideoBean rows are added.
            videoListAdapter = VideoListAdapter(ArrayList<MultiItemEntity>(videos), activity!!)
                    as BaseQuickAdapter<VideoBean, BaseViewHolder>
        } else {
            home_video_list.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            home_video_list.addItemDecoration(gridDecoration)
            // Only the grid sets a row click here, to open the detail screen.
            videoListAdapter = VideoListGridAdapter(R.layout.layout_item_video_grid, ArrayList(videos), activity!!)
            videoListAdapter.setOnItemClickListener { adapter, _, position ->
                VideoDetailActivity.launchActivity(activity!!, adapter.getItem(position) as VideoBean)
            }
        }
        // A new adapter is built on every switch, so binding, empty view and load-more must be set
        // up again.
        videoListAdapter.bindToRecyclerView(home_video_list)
        videoListAdapter.setEmptyView(R.layout.layout_list_empty_video)
        videoListAdapter.setOnLoadMoreListener(this, home_video_list)
    }

    private fun requestVideos(refreshRequest: Boolean) {
        // A refresh cancels any pending load-more, so a late page cannot be appended to the fresh
        // list.
        if (refreshRequest) rxManager.reset()
        // Example: a refresh or an empty list sends 0. Otherwise, if the last loaded video's
        // lastTimestamp is 1700, the request asks for the 20 after 1700.
        val lastTimestamp = if (refreshRequest || videos.isEmpty()) 0L else videos.last().lastTimestamp
        rxManager.add(RequestService.getInstance().getHomeVideos(20, lastTimestamp)
                .subscribe(object : BaseResponseSubscriber<List<VideoBean>>() {
                    override fun responseOnNext(data: List<VideoBean>?) {
                        // A refresh rebuilds the master list and gives the adapter a fresh copy.
                        // Null data empties both.
                        if (refreshRequest) {
                            videos.clear()
                            data?.let { videos.addAll(it) }
                            videoListAdapter.setNewData(ArrayList(videos))
                        } else if (Utils.listNotEmpty(data)) {
                            videos.addAll(data!!)
                            videoListAdapter.addData(data)
                            videoListAdapter.loadMoreComplete()
                        } else {
                            videoListAdapter.loadMoreEndAuto()
                        }
                    }

                    // This override skips super, so nothing is logged. A failed refresh keeps the
                    // old rows, and a failed load-more sets the adapter's load-more fail state.
                    override fun responseOnError(message: String?) {
                        ToastUtil.showToast(message)
                        if (!refreshRequest) videoListAdapter.loadMoreFail()
                    }
                }))
    }

    override fun onLoadMoreRequested() {
        requestVideos(false)
    }

    fun onTabClickRefreshVideoList() {
        // Playback stops before the list jumps to the top and reloads.
        GSYVideoManager.releaseAllVideos()
        home_video_list.scrollToPosition(0)
        requestVideos(true)
    }

    /** Every row of the followed or unfollowed user shows the new state. */
    @Subscribe
    fun onUserFollowEvent(followUserEvent: FollowUserEvent) {
        // The adapter's list copies references from videos, so setting followed here also changes
        // the master copy and survives a style switch.
        for ((index, video) in videoListAdapter.data.withIndex()) {
            if (video.user?.uid == followUserEvent.userId) {
                video.user?.setFollowed(followUserEvent.type == 1)
                // Each matching row is rebound with the payload "normal".
                videoListAdapter.notifyItemChanged(index, "normal")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistered with the view, since the handler needs the adapter set up there.
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending requests are dropped only when the fragment itself is destroyed.
        rxManager.reset()
    }
}
