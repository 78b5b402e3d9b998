/*
 * Shows one video on a detail screen. The screen has an inline player that can go full screen, the
 * uploader's details, follow, favorite and share controls, and a paged two-column grid of that
 * user's other videos. onCreate takes the VideoBean straight from the intent or fetches it by id.
 * setPageWithVideoBean then builds the player before the views and sets pageHasInit, which guards
 * the lifecycle, back and event methods that read the lateinit fields. Playback starts from
 * onResume or, for a fetched bean, from setPageWithVideoBean, and mIsActivityShow and
 * mIsUserStopPlay decide whether resuming or scrolling may restart it. A player held in
 * SwitchUtil.sSwitchVideo has its state cloned in on entry and cloned back on exit, while follow
 * and favorite changes arrive through EventBus and are redrawn by setViewNormal.
 */
package com.melrevo.qingquvideo.ui

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.shuyu.gsyvideoplayer.utils.Debuger
import com.melrevo.base.util.Utils
import com.melrevo.player.CommonVideoPlayer
import com.melrevo.player.ExpandOrientationUtils
import com.melrevo.player.PlayConfigurations
import com.melrevo.player.util.SwitchUtil
import com.melrevo.qingquvideo.R
import com.melrevo.qingquvideo.api.RequestService
import com.melrevo.qingquvideo.base.BaseActivity
import com.melrevo.qingquvideo.bean.VideoBean
import com.melrevo.qingquvideo.common.BrowseVideo
import com.melrevo.qingquvideo.common.addVideo2Report
import com.melrevo.qingquvideo.common.addVideoPlayRecord
import com.melrevo.qingquvideo.common.checkLogin
import com.melrevo.qingquvideo.common.favoriteVideo
import com.melrevo.qingquvideo.common.followUser
import com.melrevo.qingquvideo.common.reportUnReportVideos
import com.melrevo.qingquvideo.common.shareVideo2Moment
import com.melrevo.qingquvideo.common.shareVideo2Wechat
import com.melrevo.qingquvideo.common.unFavoriteVideo
import com.melrevo.qingquvideo.common.unFollowUser
import com.melrevo.qingquvideo.common.videoMoreOption
import com.melrevo.qingquvideo.event.user.FollowUserEvent
import com.melrevo.qingquvideo.event.video.VideoFavoriteEvent
import com.melrevo.qingquvideo.http.BaseResponseSubscriber
import com.melrevo.qingquvideo.ui.main.home.adapter.StaggeredGridBorderDecoration
import com.melrevo.qingquvideo.ui.main.home.adapter.UserVideoListGridAdapter
import com.melrevo.qingquvideo.util.ToastUtil
import com.melrevo.qingquvideo.util.adapter.loadMoreEndAuto
import com.melrevo.qingquvideo.view.FollowButton

import imageloader.libin.com.images.loader.ImageLoader

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_video_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Description:详情播放页面:支持竖屏、横屏播放
 */
class VideoDetailActivity : BaseActivity(), BaseQuickAdapter.RequestLoadMoreListener{
    /**
     * Set only in setPageWithVideoBean; other code reads it only after pageHasInit is true or from
     * listeners attached after it is set.
     */
    private lateinit var mVideoBean: VideoBean
    /**
     * True between onResume and onPause; setPageWithVideoBean and the app bar listener start
     * playback only while it is true.
     */
    private var mIsActivityShow: Boolean = false
    /**
     * Set by onBackPressed just before leaving, so the onPause that follows skips
     * GSYVideoManager.onPause while the player may be cloned into SwitchUtil.sSwitchVideo.
     */
    private var mIsExiting: Boolean = false
    /**
     * True after the user pauses with the player's controls and false after they resume; while
     * true, neither onResume nor the app bar listener restarts playback.
     */
    private var mIsUserStopPlay: Boolean = false

    /**
     * Decides in onBackPressed whether the screen leaves through super.onBackPressed or through
     * finish.
     */
    private var mExitWithAnimation: Boolean = true
    /**
     * Becomes true once the player and views are built. Until then onBackPressed, onResume,
     * onConfigurationChanged, onDestroy and both event handlers skip their page work, because the
     * lateinit fields are still unset.
     */
    private var pageHasInit: Boolean = false

    /**
     * Next page of the other-videos request; it starts at 1 and moves on by one after each page
     * that comes back with data.
     */
    private var mPageNum: Int = 1
    private var mPageSize = 20

    /**
     * Backing list handed to the grid adapter; pages are appended through the adapter's addData.
     */
    private val mVideoData: MutableList<VideoBean> = ArrayList()

    private lateinit var mVideoListAdapter: BaseQuickAdapter<VideoBean, BaseViewHolder>
    private lateinit var mLayoutManager : RecyclerView.LayoutManager
    /**
     * Lets onResume tell the first resume, which may start playback, from later ones, which only
     * resume GSYVideoManager.
     */
    private var mIsFirstResume: Boolean = true
    /**
     * Filled in initPlayer; the app bar listener compares the scroll offset with it to tell when
     * the player has scrolled out of view.
     */
    private var mVideoHeight: Int = 0

    /**
     * Created in initPlayer and kept disabled until onPrepared, so the screen cannot rotate before
     * a video is prepared.
     */
    internal lateinit var mOrientationUtils: ExpandOrientationUtils

    companion object {
        /**
         * Passes a full VideoBean as a Parcelable, so onCreate can build the page at once without
         * a request.
         */
        fun launchActivity(context: Context, videoBean: VideoBean) {
            val intent = Intent(context, VideoDetailActivity::class.java)
            intent.putExtra("videoBean", videoBean)
            context.startActivity(intent)
        }

        /**
         * Passes only the ids; onCreate then fetches the bean, and a videoId of 0 or less shows a
         * toast and closes the screen.
         */
        fun launchActivity(context: Context, videoId: Int, userId: Int) {
            val intent = Intent(context, VideoDetailActivity::class.java)
            intent.putExtra("videoId", videoId)
            intent.putExtra("userId", userId)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video_detail
    }

    override fun enableFullScreenDisplay(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the bean is known, which is why both subscribers check pageHasInit
        // before touching mVideoBean.
        EventBus.getDefault().register(this)
        if (intent.hasExtra("videoBean")) {
            val videoBean: VideoBean = intent.getParcelableExtra("videoBean")
            setPageWithVideoBean(videoBean)
        } else if (intent.hasExtra("videoId") && intent.getIntExtra("videoId", -1) > 0) {
            // Reached only for a positive videoId, because a missing id defaults to -1. Nothing is
            // built and pageHasInit stays false until responseOnNext arrives.
            mRxManager.add(RequestService.getInstance()
                    .getVideoBeanById(intent.getIntExtra("videoId", -1), intent.getIntExtra("userId", -1))
                    .subscribe(object : BaseResponseSubscriber<VideoBean>() {
                        override fun responseOnNext(videoBean: VideoBean) {
                            setPageWithVideoBean(videoBean)
                        }

                        override fun responseOnError(message: String?) {
                            super.responseOnError(message)
                            // message+"" turns a null message into the text "null" rather than
                            // passing null to makeText.
                            Toast.makeText(this@VideoDetailActivity, message+"", Toast.LENGTH_SHORT).show()
                        }
                    })
            )

        } else {

            // Neither a bean nor a positive id was given, so there is nothing to show.
            Toast.makeText(this, "无法获取视频信息", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * Builds the page once the bean is known. initPlayer must run before initView because the
     * listeners in initView use mOrientationUtils, which initPlayer creates. It then records the
     * play and reports this view along with any views not yet reported.
     */
    private fun setPageWithVideoBean(videoBean: VideoBean) {

        this.mVideoBean = videoBean
        findViewById<LinearLayout>(R.id.empty_video_layout).visibility = View.GONE
        initPlayer()
        initView()
        pageHasInit = true
        addVideoPlayRecord(mVideoBean.id)

        addVideo2Report(this, mutableListOf(BrowseVideo(mVideoBean.id)))
        // 上报尚未上报的浏览记录
        reportUnReportVideos(this)
        // A bean from the intent is already set when the first onResume runs, and that resume
        // starts playback. A fetched bean arrives after the first onResume, so playback starts
        // here instead, but only while the screen is still in front.
        if (intent.hasExtra("videoId") && mIsActivityShow) {
            //如果是网络进入 onResume会优先执行
            try2PlayVideo()
        }

    }
    /**
     * 初始化播放器设置参数
     */
    private fun initPlayer() {
        // The player's own back button is hidden; pageBackButton below replaces it and routes
        // through onBackPressed.
        video_detail_player!!.backButton.visibility = View.GONE

        //增加全屏按钮
        findViewById<CommonVideoPlayer>(R.id.video_detail_player).fullscreenButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mOrientationUtils.resolveByClick()
                //第一个参数是否需要隐藏actionbar，第二个参数是否需要隐藏statusbar
                video_detail_player!!.startWindowFullscreen(this@VideoDetailActivity, true, false)
            }
        })
        findViewById<CommonVideoPlayer>(R.id.video_detail_player).titleTextView.visibility = View.GONE
        val pageBackButton = video_detail_player!!.pageBackButton
        pageBackButton.visibility = View.VISIBLE
        pageBackButton.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }

        })
        // Element 1 of the array returned by setVideoSize becomes mVideoHeight, the threshold for
        // the app bar listener; realWidth and realHeight must be non-null here or !! throws.
        mVideoHeight = video_detail_player!!.setVideoSize(mVideoBean.realWidth!!, mVideoBean.realHeight!!)[1]
        // totalTime is multiplied by 1000, so a totalTime of 95 is passed as 95000.
        video_detail_player!!.loadCoverImage(mVideoBean.coverImg?.coverImgPath, 0,
                mVideoBean.title, mVideoBean.playCount, mVideoBean.totalTime * 1000)
        video_detail_player!!.setProgressBar(findViewById<SeekBar>(R.id.video_detail_progress),findViewById<LinearLayout>(R.id.video_detail_outside_progress_container))
        // Tapping the cover starts playback from mVideoBean.playingPosition, which the callbacks
        // below keep current (reset to 0 after completion).
        video_detail_player?.coverImage!!.setOnClickListener( object : View.OnClickListener{
            override fun onClick(v: View?) {
                video_detail_player!!.startPlay(mVideoBean.playingPosition)
            }

        })
        // Copies the player's current position into playingPosition when playback is stopped by
        // release.
        with(video_detail_player){
            this!!.setExtraListener(object: CommonVideoPlayer.ExtraListener{
                override fun startPlay() {

                }

                override fun stopPlayByRelease(currentPlayingPosition: Int) {
                    mVideoBean.playingPosition = video_detail_player!!.currentPositionWhenPlaying
                }

            })

        }
        // These callbacks keep three things in step with the player. Rotation is turned on once a
        // video is prepared and off after completion or leaving full screen while not playing.
        // mIsUserStopPlay tracks user pauses and resumes, and playingPosition is saved for the
        // next start.
        val defaultVideoAllCallBack = object : GSYSampleCallBack() {
            override fun onPrepared(url: String?, vararg objects: Any?) {
                //开始播放了才能旋转和全屏
                mOrientationUtils.isEnable = true
            }

            override fun onAutoComplete(url: String?, vararg objects: Any?) {
                super.onAutoComplete(url, *objects)
                // Reset so the next cover tap plays from the beginning.
                mVideoBean.playingPosition = 0
                // Outside full screen, rotation is allowed again only by the next onPrepared.
                if (!video_detail_player!!.isIfCurrentIsFullscreen) mOrientationUtils.isEnable = false
            }

            override fun onClickStop(url: String?, vararg objects: Any?) {
                super.onClickStop(url, *objects)
                mVideoBean.playingPosition = video_detail_player!!.currentPositionWhenPlaying
                mIsUserStopPlay = true
            }

            override fun onClickResume(url: String?, vararg objects: Any?) {
                super.onClickResume(url, *objects)
                mIsUserStopPlay = false
            }

            override fun onClickResumeFullscreen(url: String?, vararg objects: Any?) {
                super.onClickResumeFullscreen(url, *objects)
                mIsUserStopPlay = false
            }

            override fun onClickStopFullscreen(url: String?, vararg objects: Any?) {
                super.onClickStopFullscreen(url, *objects)
                mIsUserStopPlay = true
            }

            override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
                super.onQuitFullscreen(url, *objects)
                // Calls backToProtVideo, then keeps rotation on only if the player is still in a
                // playing state.
                mOrientationUtils.backToProtVideo()
                if (!video_detail_player!!.isInPlayingState) mOrientationUtils.isEnable = false

            }
        }
        // Automatic full-screen sizing is enabled only when realHeight exceeds realWidth; for
        // example, 720 by 1280 passes true and 1280 by 720 passes false.
        var gsyVideoOption = GSYVideoOptionBuilder()
        gsyVideoOption.setIsTouchWiget(false)
                .setUrl(mVideoBean.videoPath)
                .setSetUpLazy(false)
                .setVideoTitle(mVideoBean.title)
                .setCacheWithPlay(false)
                .setRotateViewAuto(true)
                .setLockLand(true)
                .setRotateWithSystem(false)
                .setShowFullAnimation(false)
                .setLockLand(false)
                .setAutoFullWithSize(mVideoBean.realHeight!! > mVideoBean.realWidth!!)
                .setNeedLockFull(true)
                .setVideoAllCallBack(defaultVideoAllCallBack)
                .build(video_detail_player);

        // Created after build, so it wraps the configured player; it stays disabled until
        // onPrepared.
        mOrientationUtils = ExpandOrientationUtils(this, video_detail_player!!)
        mOrientationUtils.isEnable = false

        //为了从小窗切换过来仍然能够播放
        if (SwitchUtil.sSwitchVideo != null) {
            // When another screen left its player in SwitchUtil.sSwitchVideo, that player's state
            // is cloned into this one. If it was playing, this player takes over the surface and
            // rotation is enabled straight away instead of waiting for onPrepared.
            SwitchUtil.clonePlayState(video_detail_player!!)
            if (SwitchUtil.sSwitchVideo!!.isInPlayingState) {
                video_detail_player!!.setSurfaceToPlay()
                mOrientationUtils.setEnable(true)
            }
            with(video_detail_player){
                // Set again after clonePlayState, so the player reports to this screen's
                // callbacks.
                this!!.setVideoAllCallBack(defaultVideoAllCallBack)
            }
        }
        // This ExtraListener stores the position handed to stopPlayByRelease as the next starting
        // point.
        video_detail_player!!.setExtraListener(object: CommonVideoPlayer.ExtraListener{
            override fun startPlay() {

            }

            override fun stopPlayByRelease(currentPlayingPosition: Int) {
                mVideoBean.playingPosition = currentPlayingPosition
            }

        })
    }

    /**
     * 初始化view
     */
    private fun initView() {
        // Defaults to false, so without the extra, onBackPressed leaves through finish.
        mExitWithAnimation = intent.getBooleanExtra("exitWithAnimation", false)
        mVideoListAdapter = UserVideoListGridAdapter(R.layout.layout_item_user_video_grid,mVideoData,this)
        mLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL )
        video_detail_list.addItemDecoration(StaggeredGridBorderDecoration(CommonUtil.dip2px(this,6.0F)))
        video_detail_list!!.adapter = mVideoListAdapter
        video_detail_list!!.layoutManager = mLayoutManager

        //界面信息整理
        ImageLoader.with(this).asCircle().url(mVideoBean.user?.avatarUrl).into(findViewById<ImageView>(R.id.video_detail_avatar))
        findViewById<TextView>(R.id.video_detail_nick).text = mVideoBean.user?.nickName

        // Before opening the user's page, any SwitchUtil player gets its listener back and is
        // released, and all players are stopped. Rotation is then turned off 100 ms later through
        // postDelayed.
        findViewById<ImageView>(R.id.video_detail_avatar).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                if (SwitchUtil.sSwitchVideo != null) {
                    SwitchUtil.sSwitchVideo!!.getGSYVideoManager().setListener(SwitchUtil.sSwitchVideo);
                    SwitchUtil.release()
                }
                GSYVideoManager.releaseAllVideos()
                video_detail_player!!.onCompletion()
                video_detail_player!!.postDelayed({
                    mOrientationUtils.isEnable=false
                },100)
                // A missing user or uid falls back to -1.
                UserMainPageActivity.launchActivity(this@VideoDetailActivity,mVideoBean.user?.uid?:-1)
            }

        })
        // With a null or empty title, the title view is hidden and the summary gets an 11dp top
        // margin to take its place.
        if(mVideoBean.title==null||mVideoBean.title?.length==0){
            video_detail_title_text.visibility = View.GONE
            var lp = video_detail_summary.layoutParams as ViewGroup.MarginLayoutParams
            lp.topMargin = CommonUtil.dip2px(this,11.0F)
            video_detail_summary.layoutParams = lp
        }else{
            video_detail_title_text.visibility = View.VISIBLE
            video_detail_title_text.text = mVideoBean.title
        }
        video_detail_summary.text = Utils.formatCount(mVideoBean.playCount) + "次观看 · "+ mVideoBean.gmtCreateDescr
        if(mVideoBean.user==null){
            Toast.makeText(this,"视频用户信息为空！",Toast.LENGTH_SHORT).show()
        }
        // The other-videos section is filled only when the bean has a user; the count shown is
        // user.videos minus one to leave out this video, so 8 shows 7.
        mVideoBean.user?.let{ user->
            video_detail_other_videos_desc.text ="Ta的其他视频（" +(user.videos-1)+"）"
            // First page of the same request that onLoadMoreRequested makes, sent while mPageNum
            // is still 1. A null list here leaves the section hidden and does not end load-more.
            mRxManager.add(RequestService.getInstance()
                    .getUserHotVideos(mPageSize, mPageNum, mVideoBean.user?.uid ?: 0, mVideoBean.id, 2)
                    .subscribe(object : BaseResponseSubscriber<List<VideoBean>?>() {
                        override fun responseOnNext(videos: List<VideoBean>?) {
                            videos?.let {
                                // The page counter moves on whenever the list is non-null, even if
                                // it is empty.
                                mPageNum++
                                mVideoListAdapter.addData(videos.toMutableList())
                                video_detail_other_videos_desc.visibility=View.VISIBLE
                            }
                        }

                        override fun responseOnError(message: String?) {
                            super.responseOnError(message)
                            ToastUtil.showToast(message)
                        }
                    })
            )
        }

        //事件处理
        mVideoListAdapter.setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                // Opening another video: any SwitchUtil player gets its listener back and is
                // released, and all players are stopped. This player keeps its surface, then a new
                // VideoDetailActivity starts with the clicked bean and this one finishes.
                val clickVideoBean = adapter.getItem(position) as VideoBean
                if (SwitchUtil.sSwitchVideo != null) {
                    SwitchUtil.sSwitchVideo!!.getGSYVideoManager().setListener(SwitchUtil.sSwitchVideo);
                    GSYVideoManager.releaseAllVideos()
                    SwitchUtil.release()
                }

                GSYVideoManager.releaseAllVideos()
                findViewById<CommonVideoPlayer>(R.id.video_detail_player).setNeedReleaseSurface(false);
                launchActivity(this@VideoDetailActivity,clickVideoBean)
                finish()
            }

        })
        // Wires load-more to the list, so reaching its end calls onLoadMoreRequested.
        mVideoListAdapter.setOnLoadMoreListener(this@VideoDetailActivity, video_detail_list);


        // listener
        (findViewById<AppBarLayout>(R.id.app_bar_layout)).addOnOffsetChangedListener(object:AppBarLayout.OnOffsetChangedListener{
            // An offset larger than mVideoHeight means the player has scrolled away, so rotation
            // is turned off and a playing video is toggled by performClickStartIcon. Back within
            // range, rotation returns if a video is playing, and a stopped video is toggled again
            // only if the user did not pause it and the screen is shown. For example, with
            // mVideoHeight 600, an offset of -650 stops playback and -500 restarts it.
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                //视频滑出可见区域后禁止旋转并暂停播放，滑回后恢复
                if (Math.abs(verticalOffset) > mVideoHeight) {
                    if (mOrientationUtils.isEnable) {
                        mOrientationUtils.isEnable = false
                    }
                    if (!mIsUserStopPlay && mIsActivityShow && GSYVideoManager.instance().isPlaying) {
                        with(video_detail_player){
                            this!!.performClickStartIcon()
                        }
                    }
                } else {
                    if (!mOrientationUtils.isEnable && GSYVideoManager.instance().isPlaying) {
                        mOrientationUtils.isEnable = true
                    }
                    if (!mIsUserStopPlay && mIsActivityShow && !GSYVideoManager.instance().isPlaying) {
                        with(video_detail_player){
                            this!!.performClickStartIcon()
                        }
                    }
                }
            }

        })
        // First render of follow, favorite and share state; both event handlers call it again
        // after each change.
        setViewNormal()
        findViewById<FollowButton>(R.id.video_detail_follow).setOnClickListener (object:View.OnClickListener{
            override fun onClick(v: View?) {
                // The request goes out only when checkLogin passes, and the button is not changed
                // here; in this screen its state is redrawn only by onUserFollowEvent.
                if(checkLogin(this@VideoDetailActivity)){
                    mVideoBean.user?.let { user->
                        if (user.followed) {
                            unFollowUser(user.uid)
                        } else {
                            followUser(user.uid)
                        }
                    }
                }
            }

        })
        findViewById<ImageView>(R.id.video_detail_favorite_icon).setOnClickListener (object:View.OnClickListener{
            override fun onClick(v: View?) {
                if (checkLogin(this@VideoDetailActivity)) {
                    // As with following, the favorite icon and count change here only through
                    // onFaoviteVideoEvent.
                    when {
                        mVideoBean.favorited -> unFavoriteVideo(mVideoBean.id, mVideoBean)

                        else -> favoriteVideo(mVideoBean.id, mVideoBean)

                    }
                }
            }

        })
        findViewById<ImageView>(R.id.video_detail_share_icon).setOnClickListener (object:View.OnClickListener{
            override fun onClick(v: View?) {
                videoMoreOption(this@VideoDetailActivity, mVideoBean)
            }
        })
        findViewById<ImageView>(R.id.video_detail_moments_share_icon).setOnClickListener (object:View.OnClickListener{
            override fun onClick(v: View?) {
                shareVideo2Moment(mVideoBean, this@VideoDetailActivity)
            }
        })
        findViewById<ImageView>(R.id.video_detail_wechat_share_icon).setOnClickListener (object:View.OnClickListener{
            override fun onClick(v: View?) {
                shareVideo2Wechat(mVideoBean, this@VideoDetailActivity)
            }
        })
        (findViewById<CommonVideoPlayer>(R.id.video_detail_player)).coverShareWechatView.setOnClickListener (object:View.OnClickListener {
            // The share buttons on the player's cover repeat the WeChat and Moments actions of the
            // bottom icons.
            override fun onClick(v: View?) {
                shareVideo2Wechat(mVideoBean, this@VideoDetailActivity)
            }
        })

        (findViewById<CommonVideoPlayer> (R.id.video_detail_player)).coverShareMomentView.setOnClickListener (object:View.OnClickListener{
            override fun onClick(v: View?) {
                shareVideo2Moment(mVideoBean, this@VideoDetailActivity)
            }
        })

    }

    /**
     * 渲染关注、收藏和分享信息
     */
    private fun setViewNormal() {
        //关注
        mVideoBean.user?.let { user ->
            findViewById<FollowButton>(R.id.video_detail_follow).setFollowStatus(user.followed)
        }
        //收藏
        if (mVideoBean.favorited) {
            findViewById<ImageView>(R.id.video_detail_favorite_icon).setImageResource(R.mipmap.icon_video_collect)
        } else {
            findViewById<ImageView>(R.id.video_detail_favorite_icon).setImageResource(R.mipmap.icon_video_collect_n)
        }
        // favoriteds is adjusted by onFaoviteVideoEvent before this redraw, so the count follows
        // each favorite change.
        findViewById<TextView>(R.id.video_detail_wechat_favorite_count).text = Utils.formatCount(mVideoBean.favoriteds)
        findViewById<TextView>(R.id.video_detail_moments_share_count).text = Utils.formatCount(mVideoBean.shareCount)
        findViewById<TextView>(R.id.video_detail_wechat_share_count).text = Utils.formatCount(mVideoBean.shareCountFriend)
    }

    /**
     * Loads the next grid page. A non-empty page is appended, mPageNum moves on and loading is
     * marked complete. An empty or null page ends load-more through loadMoreEndAuto, and an error
     * shows a toast and marks the load as failed.
     */
    override fun onLoadMoreRequested() {
        mRxManager.add( RequestService.getInstance()
                .getUserHotVideos(mPageSize, mPageNum, mVideoBean.user?.uid ?:0,mVideoBean.id, 2)
                .subscribe(object : BaseResponseSubscriber<List<VideoBean?>?>() {

                    override fun responseOnNext(videos: List<VideoBean?>?) {
                        if(Utils.listNotEmpty(videos)){
                            mVideoListAdapter.addData(videos!!.toMutableList())
                            // Incremented only after a non-empty page, so an empty result leaves
                            // mPageNum unchanged.
                            mPageNum++
                            mVideoListAdapter.loadMoreComplete()
                        }else{
                            loadMoreEndAuto(mVideoListAdapter)
                        }
                    }

                    override fun responseOnError(message: String?) {
                        super.responseOnError(message)
                        Toast.makeText(this@VideoDetailActivity,message+"",Toast.LENGTH_SHORT).show()
                        mVideoListAdapter.loadMoreFail()
                    }
                })
        )
    }


    /**
     * Before page setup there is nothing to release, so the default back runs. Otherwise the
     * orientation is restored first, and if backFromWindowFull reports that it left window full
     * screen, that is all this press does.
     */
    override fun onBackPressed() {
        if (pageHasInit) {
            mOrientationUtils.backToProtVideo()
            if (GSYVideoManager.backFromWindowFull(this)) {
                return
            }
            mIsExiting = true
            // Without a SwitchUtil player, all videos are released. With one, this player's state
            // is cloned back into it and its callback reset to SwitchUtil.sVideoAllCallBack, which
            // gets onStartPrepared with an empty url if that player is playing. This player then
            // drops its last listener and keeps its surface before the other player sets its
            // surface and resumes.
            val needSwitchPlay = SwitchUtil.sSwitchVideo!==null
            if (!needSwitchPlay) GSYVideoManager.releaseAllVideos()else {
                //释放之前保留播放状态
                SwitchUtil.sSwitchVideo!!.cloneState(findViewById<CommonVideoPlayer>(R.id.video_detail_player))
                //填写新的界面的回调
                SwitchUtil.sSwitchVideo!!.setVideoAllCallBack(SwitchUtil.sVideoAllCallBack)
                if (SwitchUtil.sSwitchVideo!!.videoAllCallBack != null && SwitchUtil.sSwitchVideo!!
                                .isInPlayingState()) {
                    SwitchUtil.sSwitchVideo!!.videoAllCallBack.onStartPrepared("") //临时的数据
                }
                findViewById<CommonVideoPlayer>(R.id.video_detail_player).getGSYVideoManager().setLastListener(null)
                findViewById<CommonVideoPlayer>(R.id.video_detail_player).setNeedReleaseSurface(false)
                SwitchUtil.sSwitchVideo!!.setSurfaceToPlay()
                SwitchUtil.sSwitchVideo!!.currentPlayer.onVideoResume()
            }
            if (mExitWithAnimation) {
                super.onBackPressed()
            } else {
                finish()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * GSYVideoManager is paused on every pause except the one caused by leaving through
     * onBackPressed.
     */
    override fun onPause() {
        if (!mIsExiting) {
            GSYVideoManager.onPause()
        }
        super.onPause()
        mIsActivityShow = false
    }

    /**
     * The first resume starts playback only if the page is already built, as it is for a bean
     * passed in the intent. Later resumes continue through GSYVideoManager.onResume unless the
     * user had paused.
     */
    override fun onResume() {
        super.onResume()
        mIsActivityShow = true
        if (mIsFirstResume) {
            //优先于onWindowFocusChanged
            mIsFirstResume = false
            if (pageHasInit) {
                try2PlayVideo()
            }
        } else if (!mIsUserStopPlay && pageHasInit) {
            GSYVideoManager.onResume(false)
        }
    }

    /**
     * Starts only on Wi-Fi or when PlayConfigurations allows 4G, and only if the player is not
     * already in a playing state. Playback begins at the saved playingPosition; otherwise the
     * cover waits for a tap.
     */
    private fun try2PlayVideo() {
        if (CommonUtil.isWifiConnected(this) || PlayConfigurations.isAllow4G()) {
            if (!video_detail_player!!.isInPlayingState) video_detail_player!!.startPlay(mVideoBean.playingPosition)
        }
    }

    /**
     * Forwarded to the player only after page setup, since mOrientationUtils is lateinit, and only
     * while the player is in a playing state.
     */
    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!pageHasInit) return
        Debuger.printfError("onConfigurationChanged, orientation = " + newConfig.orientation
                + ", mOrientation isLand = " + mOrientationUtils.getIsLand()
        )
        if (findViewById<CommonVideoPlayer>(R.id.video_detail_player).isInPlayingState) {
            findViewById<CommonVideoPlayer>(R.id.video_detail_player)
                    .onConfigurationChanged(this, newConfig, mOrientationUtils, true, false)
        }
    }


    /**
     * SwitchUtil is released on every destroy, even before page setup; the orientation listener is
     * released only when initPlayer has created mOrientationUtils.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        SwitchUtil.release()
        if(pageHasInit){
            mOrientationUtils.releaseListener()
        }
    }

    @Subscribe
    fun onFaoviteVideoEvent(favoriteEvent: VideoFavoriteEvent) {
        // Type 1 means favorited and any other type means unfavorited. The count moves by one
        // either way: 10 becomes 11 on type 1 and 9 otherwise. pageHasInit is checked first, so the
        // lateinit mVideoBean is read only after it has been set.
        if (pageHasInit && mVideoBean.id == favoriteEvent.videoId) {
            mVideoBean.favorited = favoriteEvent.type == 1
            mVideoBean.favoriteds = mVideoBean.favoriteds +if(favoriteEvent.type==1) 1 else -1
            setViewNormal()
        }
    }


    @Subscribe
    fun onUserFollowEvent(followUserEvent: FollowUserEvent) {
        // Events for other users, or arriving before setup, are ignored; type 1 marks the user as
        // followed, any other type as not followed, and the page is redrawn.
        if (pageHasInit && mVideoBean.user?.uid == followUserEvent.userId) {
            mVideoBean.user?.followed = followUserEvent.type == 1
            setViewNormal()
        }
    }


}
