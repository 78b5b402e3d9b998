/*
 * Shows one user's profile page: a header row, a sort-toggle row and that user's videos in a
 * two-column staggered grid with paging. onCreate reads the target uid from the intent and fetches
 * the header. On success it appends the header and sort row, then asks getUserVideos for the first
 * page. Load-more and the sort toggle also call getUserVideos, and handleRequestedData merges each
 * response into the adapter. Several handlers assume the header sits at adapter index 0, and
 * EventBus follow events update that header in place.
 */
package com.melrevo.qingquvideo.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.widget.Toast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.melrevo.base.util.Utils
import com.melrevo.base.view.BottomOptionsMenu
import com.melrevo.base.view.Option
import com.melrevo.qingquvideo.R
import com.melrevo.qingquvideo.api.RequestService
import com.melrevo.qingquvideo.base.BaseActivity
import com.melrevo.qingquvideo.bean.UserMainEntity
import com.melrevo.qingquvideo.bean.UserMainHeaderBean
import com.melrevo.qingquvideo.bean.UserMainSortEntity
import com.melrevo.qingquvideo.bean.VideoBean
import com.melrevo.qingquvideo.common.rxManager
import com.melrevo.qingquvideo.common.checkLogin
import com.melrevo.qingquvideo.common.saveShareImage
import com.melrevo.qingquvideo.common.shareUser2Moment
import com.melrevo.qingquvideo.common.shareUser2Wechat
import com.melrevo.qingquvideo.event.user.FollowUserEvent
import com.melrevo.qingquvideo.http.BaseResponseSubscriber
import com.melrevo.qingquvideo.ui.main.home.adapter.StaggeredGridBorderExpandDecoration
import com.melrevo.qingquvideo.ui.main.mine.UserMainPageAdapter
import com.melrevo.qingquvideo.util.adapter.loadMoreEndAuto
import com.melrevo.qingquvideo.view.WaitDialog

import imageloader.libin.com.images.loader.ImageLoader

import kotlinx.android.synthetic.main.activity_user_main_page.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class UserMainPageActivity : BaseActivity(), BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Pixel threshold computed in onCreate from 163dp; the title bar is shown once scrollHeight
     * passes it.
     */
    private var headerHeight: Int = 0

    /**
     * Running sum of every vertical dy reported by the scroll listener, used as the list's current
     * scroll offset.
     */
    private var scrollHeight = 0

    companion object {
        /**
         * Uses the same "targetUid" key that onCreate reads; passing -1 makes the screen close at
         * once, because -1 is also the default for a missing extra.
         */
        fun launchActivity(context: Context, targetUid: Int) {
            val intent = Intent(context, UserMainPageActivity::class.java)
            intent.putExtra("targetUid", targetUid)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_user_main_page
    }

    lateinit var staggeredGridLayoutManager: StaggeredGridLayoutManager
    lateinit var userMainPageAdapter: UserMainPageAdapter

    /**
     * -1 means no uid was supplied; onCreate toasts and finishes in that case.
     */
    private var targetUid: Int = -1

    /**
     * Only the hot sort pages by number; the latest sort pages by the timestamp of the last loaded
     * video instead.
     */
    private var pageNum: Int = 1

    private var pageSize: Int = 20

    /**
     * 1 is the hot order and 2 is the latest order; the sort row click flips between them.
     */
    private var sortType: Int = 1

    /**
     * One shared instance, added to the list when a refresh returns no videos and removed when one
     * returns some; contains and remove match it by equality.
     */
    private var emptyEntityItem = UserMainEntity(null, 1, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the uid check, so the early-finish path is still paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this)
        // For example, 163dp at a density of 3 gives 489px.
        headerHeight = CommonUtil.dip2px(this, 163f)
        targetUid = intent.getIntExtra("targetUid", -1)
        if (targetUid == -1) {
            Toast.makeText(this@UserMainPageActivity, "用户Id异常", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        user_page_back.setOnClickListener {
            this@UserMainPageActivity.finish()
        }

        Utils.disableRecyclerViewChangeAnimations(user_page_list)

        userMainPageAdapter = UserMainPageAdapter(mutableListOf(), this@UserMainPageActivity)
        staggeredGridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        user_page_list.layoutManager = staggeredGridLayoutManager

        user_page_list.addItemDecoration(StaggeredGridBorderExpandDecoration(CommonUtil.dip2px(this, 6F), 1, 2, 3))
        userMainPageAdapter.bindToRecyclerView(user_page_list)
        // The listener is bound here but kept disabled until a refresh returns videos, since
        // handleRequestedData turns it on only for a non-empty result.
        userMainPageAdapter.setOnLoadMoreListener(this, user_page_list)
        userMainPageAdapter.setEnableLoadMore(false)

        userMainPageAdapter.setOnItemClickListener { adapter, _, position ->
            when (adapter.getItemViewType(position)) {
                // 2018 is the item type of video rows; clicks on header, sort or placeholder rows
                // do nothing.
                2018 -> {
                    VideoDetailActivity.launchActivity(this@UserMainPageActivity, adapter.getItem(position) as VideoBean)
                }
            }
        }

        user_page_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Example: scrolling down 300 and back up 100 leaves 200, which with a 489px
                // threshold keeps the title hidden.
                scrollHeight += dy
                if (scrollHeight > headerHeight) {
                    user_main_page_title_layout.visibility = View.VISIBLE
                } else {
                    user_main_page_title_layout.visibility = View.GONE
                }
            }
        })

        user_page_share.setOnClickListener {
            // More than two items means the header, the sort row and at least one more row (a
            // video or the empty placeholder) are loaded; data[0] is then cast to the header bean.
            if (userMainPageAdapter.data.size > 2) {
                BottomOptionsMenu.showWeixinShareOptions(this@UserMainPageActivity, object : BottomOptionsMenu.OnOptionsListener {
                    override fun onOption(option: Option?) {
                        // A null option returns from onOption without doing anything.
                        when (option ?: return) {
                            Option.ShARE_WECHAT -> shareUser2Wechat(userMainPageAdapter.data[0] as UserMainHeaderBean, this@UserMainPageActivity)
                            Option.ShARE_MONENTS -> shareUser2Moment(userMainPageAdapter.data[0] as UserMainHeaderBean, this@UserMainPageActivity)
                            Option.SHARE_SAVE -> {
                                // Saving needs a logged-in user; the wait dialog stays up while
                                // the cover request for the header's uid is pending.
                                if (checkLogin(this@UserMainPageActivity)) {
                                    val waitDialog = WaitDialog(this@UserMainPageActivity)
                                    waitDialog.show()
                                    rxManager.add(RequestService.getInstance().getUserMainShareMomentCover((userMainPageAdapter.data[0] as UserMainHeaderBean).uid)
                                            .subscribe(object : BaseResponseSubscriber<String>() {
                                                override fun responseOnNext(t: String?) {
                                                    // The dialog is handed on to saveShareImage; this
                                                    // subscriber dismisses it itself only on error.
                                                    saveShareImage(this@UserMainPageActivity, t, waitDialog)
                                                }

                                                override fun responseOnError(message: String?) {
                                                    super.responseOnError(message)
                                                    Toast.makeText(this@UserMainPageActivity, "$message", Toast.LENGTH_SHORT).show()
                                                    waitDialog.dismiss()
                                                }
                                            }))
                                }
                            }
                        }
                    }
                })
            }
        }

        user_page_title.setOnClickListener {
            // Tapping the collapsed title scrolls the grid back to the first row.
            user_page_list.smoothScrollToPosition(0)
        }

        userMainPageAdapter.setOnItemChildClickListener { _, view, _ ->
            when (view.id) {
                R.id.all_video_sort_text -> {
                    // Flips between 1 and 2; any other value is left unchanged.
                    when (sortType) {
                        1 -> sortType = 2
                        2 -> sortType = 1
                    }

                    // The sort row is found by its item type, so its label can show the new order.
                    val sortEntity = userMainPageAdapter.data.find {
                        it.itemType == 1
                    }
                    val sortEntityIndex = userMainPageAdapter.data.indexOf(sortEntity)
                    // Before the header arrives, the sort row is absent and nothing is reloaded,
                    // although sortType has already flipped.
                    if (sortEntityIndex != -1) {
                        (sortEntity as UserMainSortEntity).sortType = sortType
                        userMainPageAdapter.notifyItemChanged(sortEntityIndex)
                        // A reload is made only when video rows are present; if the list shows
                        // just the empty placeholder, no request is sent.
                        var needRequestVideo = false
                        userMainPageAdapter.data.forEach {
                            if (it.itemType == 2018)
                                needRequestVideo = true
                        }
                        mRxManager.reset()

                        if (needRequestVideo) {
                            // Load-more stays off during the refresh; handleRequestedData turns it
                            // back on if the new order returns videos.
                            userMainPageAdapter.setEnableLoadMore(false)
                            getUserVideos(true)
                        }
                    }
                }
            }
        }


        // The header request runs once. Its success assumes the adapter is still empty, so the
        // header lands at index 0 and the sort row at index 1.
        mRxManager.add(RequestService.getInstance().getHomepagehead(targetUid)
                .subscribe(object : BaseResponseSubscriber<UserMainHeaderBean>() {
                    override fun responseOnNext(t: UserMainHeaderBean) {
                        user_page_share.visibility = View.VISIBLE
                        userMainPageAdapter.addData(mutableListOf(t, UserMainSortEntity(sortType)))

                        ImageLoader.with(this@UserMainPageActivity)
                                .asCircle()
                                .placeHolder(R.mipmap.pic_personage)
                                .url(t.avatarUrl)
                                .into(user_main_page_title_avatar)

                        user_main_page_title_nick.text = t.nickName
                        // Videos are requested only after the header arrives, so the refresh
                        // filter keeps the header and sort row in front of them.
                        getUserVideos(true)
                    }
                }))
    }


    private fun getUserVideos(refreshRequest: Boolean) {
        // One subscriber serves both sort orders; a null body is treated as an empty list.
        val subscriber = object : BaseResponseSubscriber<MutableList<VideoBean>>() {
            override fun responseOnNext(t: MutableList<VideoBean>?) {
                handleRequestedData(refreshRequest, t ?: mutableListOf())
            }

            override fun responseOnError(message: String?) {
                super.responseOnError(message)
                Toast.makeText(this@UserMainPageActivity, "$message", Toast.LENGTH_SHORT).show()
                // loadMoreFail is called for failed refreshes as well as failed load-more
                // requests.
                userMainPageAdapter.loadMoreFail()
            }

        }

        when (sortType) {
            1 -> {
                //最热
                if (refreshRequest) {
                    // A refresh restarts at page 1, and each success increments pageNum. For
                    // example, a refresh fetches page 1, pageNum becomes 2, and the next load-more
                    // fetches page 2.
                    pageNum = 1
                }
                mRxManager.add(RequestService.getInstance().getUserHotVideos(pageSize, pageNum, targetUid, 0, 3)
                        .subscribe(subscriber))
            }

            else -> {
                //最新
                val timeStampParam =
                        if (refreshRequest) 0L else (userMainPageAdapter.data.last {
                            it.itemType == 2018
                        } as VideoBean).lastTimestamp

                mRxManager.add(RequestService.getInstance().getUserLatestVideos(pageSize, timeStampParam, targetUid, 0, 3)
                        .subscribe(subscriber))
            }
        }
    }

    private fun handleRequestedData(refreshRequest: Boolean, t: MutableList<VideoBean>) {
        if (refreshRequest) {
            // A refresh keeps every non-video row (header, sort row, placeholder) and replaces
            // only the videos.
            val newDataList = userMainPageAdapter.data.filter {
                it.itemType != 2018
            }.toMutableList()
            if (t.isNotEmpty()) {
                if (newDataList.contains(emptyEntityItem)) {
                    newDataList.remove(emptyEntityItem)
                }
                newDataList.addAll(t)
            } else {
                newDataList.add(emptyEntityItem)
            }
            userMainPageAdapter.setNewData(newDataList)
            /**
             * 开启加载更多
             */
            userMainPageAdapter.setEnableLoadMore(!t.isEmpty())
            // pageNum also advances after an empty refresh, for example from 1 to 2.
            pageNum++
        } else {
            // A non-empty page is appended and pageNum advances. An empty or null page ends
            // loading through loadMoreEndAuto and leaves pageNum unchanged.
            if (Utils.listNotEmpty(t)) {
                userMainPageAdapter.addData(t)
                userMainPageAdapter.loadMoreComplete()
                pageNum++
            } else {
                userMainPageAdapter.loadMoreEndAuto()
            }
        }
    }

    override fun onLoadMoreRequested() {
        getUserVideos(false)
    }

    @Subscribe
    fun onFollowEvent(followUserEvent: FollowUserEvent) {
        // Acts only when the first item has item type 2, the header row; event type 1 marks the
        // user followed, and any other type marks them unfollowed.
        if (Utils.listNotEmpty(userMainPageAdapter.data) && userMainPageAdapter.data[0].itemType == 2) {
            val userMainHeaderBean = userMainPageAdapter.data[0] as UserMainHeaderBean
            userMainHeaderBean.setFollowed(followUserEvent.type == 1)
            userMainPageAdapter.notifyItemChanged(0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call at the start of onCreate.
        EventBus.getDefault().unregister(this)
    }
}
