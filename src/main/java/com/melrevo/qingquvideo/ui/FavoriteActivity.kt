/*
 * Shows the user's favorited videos in a two-column staggered grid, loading them page by page and
 * keeping the list in step with favorite changes posted elsewhere. onCreate builds the grid and
 * adapter, then makes the first request. Later pages are fetched when the adapter's load-more
 * callback fires, and each request reads the last loaded item to choose where to continue. The
 * adapter's data list is shared state: paging appends to its end, while VideoFavoriteEvent
 * handling removes entries or inserts at its front. EventBus registration in onCreate is paired
 * with unregistration in onDestroy.
 */
package com.melrevo.qingquvideo.ui

import android.os.Bundle
import android.support.v7.widget.StaggeredGridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.melrevo.base.util.Utils
import com.melrevo.qingquvideo.R
import com.melrevo.qingquvideo.api.RequestService
import com.melrevo.qingquvideo.base.BaseActivity
import com.melrevo.qingquvideo.bean.VideoBean
import com.melrevo.qingquvideo.event.video.VideoFavoriteEvent
import com.melrevo.qingquvideo.http.BaseResponseSubscriber
import com.melrevo.qingquvideo.ui.main.home.adapter.StaggeredGridBorderDecoration
import com.melrevo.qingquvideo.ui.main.home.adapter.VideoListGridAdapter
import com.melrevo.qingquvideo.util.adapter.loadMoreEndAuto
import kotlinx.android.synthetic.main.activity_favorite.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class FavoriteActivity : BaseActivity(), BaseQuickAdapter.RequestLoadMoreListener {

    private lateinit var favoriteVideoListAdapter: VideoListGridAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered before the first request, so favorite changes posted while this screen is
        // open reach onFavoriteEvent.
        EventBus.getDefault().register(this)

        navigation_title_bar.setBackClickListener { finish() }

        favorite_list.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        favorite_list.addItemDecoration(StaggeredGridBorderDecoration(CommonUtil.dip2px(this, 6f)))
        favoriteVideoListAdapter = VideoListGridAdapter(R.layout.layout_item_video_grid, arrayListOf(), this)
        favoriteVideoListAdapter.bindToRecyclerView(favorite_list)
        favoriteVideoListAdapter.setOnLoadMoreListener(this, favorite_list)
        favoriteVideoListAdapter.setOnItemClickListener { adapter, view, position ->
            val videoBean = adapter.getItem(position) as VideoBean
            VideoDetailActivity.launchActivity(this, videoBean)
        }

        Utils.disableRecyclerViewChangeAnimations(favorite_list)
        // The adapter shows this view whenever its data is empty, such as before the first page
        // arrives or after the last favorite is removed.
        favoriteVideoListAdapter.setEmptyView(R.layout.layout_list_empty_favorite)

        requestFavoriteVideos()
    }

    private fun requestFavoriteVideos() {
        // Pages are requested by the timestamp of the last loaded item
        val lastTimestamp = if (favoriteVideoListAdapter.data.isEmpty()) 0L else (favoriteVideoListAdapter.data[favoriteVideoListAdapter.data.size - 1] as VideoBean).lastTimestamp
        mRxManager.add(
                RequestService
                        .getInstance()
                        .getFavoriteVideos(lastTimestamp, 20)
                        .subscribe(object: BaseResponseSubscriber<List<VideoBean>>() {
                            override fun responseOnNext(t: List<VideoBean>?) {
                                // A null or empty page ends paging. Otherwise the page is appended
                                // and the footer is reset so another page can be requested.
                                if (Utils.listNotEmpty(t)) {
                                    favoriteVideoListAdapter.addData(t!!)
                                    favoriteVideoListAdapter.loadMoreComplete()
                                } else {
                                    favoriteVideoListAdapter.loadMoreEndAuto()
                                }
                            }

                            override fun responseOnError(message: String?) {
                                super.responseOnError(message)
                                // Marks the load-more footer as failed instead of ending paging,
                                // and leaves the rows already loaded in place.
                                favoriteVideoListAdapter.loadMoreFail()
                            }
                        })
        )
    }

    override fun onLoadMoreRequested() {
        requestFavoriteVideos()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_favorite
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onFavoriteEvent(favoriteEvent: VideoFavoriteEvent) {
        // Type 2 removes the video whose id matches. Any other type puts the event's video at the
        // top, marked favorited.
        if (favoriteEvent.type == 2) {
            favoriteVideoListAdapter.data.forEachIndexed { index, item ->
                val favoriteVideoBean = item as VideoBean
                if (favoriteVideoBean.id == favoriteEvent.videoId) {
                    favoriteVideoListAdapter.remove(index)
                    // Returns from onFavoriteEvent, not just the loop, so only the first match is
                    // removed and iteration stops on the list it just changed.
                    return
                }
            }
        } else {
            val favoriteVideoBean = favoriteEvent.videoBean
            favoriteVideoBean.favorited = true
            favoriteVideoListAdapter.addData(0, favoriteVideoBean)
        }
    }
}
