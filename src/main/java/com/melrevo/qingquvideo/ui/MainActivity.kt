/*
 * Hosts the app's three main tabs (home video feed, follow, mine) as fragments in one container
 * and swaps them from the bottom navigation by hiding and showing, not replacing. onCreate removes
 * any fragments the system restored, reads the saved list style, wires the navigation listener and
 * then calls initFragments, which adds only the home fragment; the other tabs are added on their
 * first selection. The activity also drives the shared GSYVideoManager player through its
 * lifecycle, owns the list style the feed reads, and needs two back presses within two seconds to
 * exit.
 */
package com.melrevo.qingquvideo.ui

import android.os.Bundle
import android.os.PersistableBundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.util.Log
import android.view.MenuItem
import android.widget.Toast
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.melrevo.base.util.PrefUtils
import com.melrevo.player.PlayConfigurations
import com.melrevo.qingquvideo.R
import com.melrevo.qingquvideo.base.BaseActivity
import com.melrevo.qingquvideo.common.deleteReportedVideos
import com.melrevo.qingquvideo.common.resetReportFailVideoStatus
import com.melrevo.qingquvideo.ui.main.FollowFragment
import com.melrevo.qingquvideo.ui.main.HomeFragment
import com.melrevo.qingquvideo.ui.main.MineFragment

class MainActivity : BaseActivity() {
    /**
     * These are the only two values toggleListStyle flips between; getVideoListStyle exposes
     * whichever is current to the feed.
     */
    companion object {
        const val LINEAR = 1  //列表、单栏样式
        const val STAGGERED_GRID = 2 //网格 双栏样式
    }

    /**
     * Each index is a position in fragments and must match the order initFragments adds them: Home
     * 0, Follow 1, Mine 2.
     */
    private var PAGE_INDEX_VIDEO = 0  //视频页索引
    private val PAGE_INDEX_FOLLOW = 1 //关注页索引
    private val PAGE_INDEX_MINE = 2   //我的页索引

    /**
     * Together with isFirst, this drives the double-press exit in onBackPressed.
     */
    private var lastTime: Long = 0L //存储上次点击返回键的时间

    /**
     * Starts at 0 because only the home fragment is added and shown at launch; switchFragment
     * hides the fragment at this index before showing the new one.
     */
    private var mCurrentShowFragmentIndex = 0 //用于保存当前 已选中 显示到界面的Tabfragment 的下标

    //用在底部导航中每个导航对应的Fragment
    private val fragments: MutableList<Fragment> = ArrayList()
    private var videoListStyle = LINEAR//视频信息流的显示样式：默认为单栏样式展示

    /**
     * Returning true lets the navigation bar mark the tapped item as selected; an unknown id falls
     * through to false, so the selection does not change.
     */
    private val mOnNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item: MenuItem ->
            when (item.itemId) {
                R.id.navigation_home -> {
                    switchFragment(PAGE_INDEX_VIDEO)
                    return@OnNavigationItemSelectedListener true
                }
                R.id.navigation_follow -> {
                    switchFragment(PAGE_INDEX_FOLLOW)
                    return@OnNavigationItemSelectedListener true
                }
                R.id.navigation_mine -> {
                    switchFragment(PAGE_INDEX_MINE)
                    return@OnNavigationItemSelectedListener true
                }
            }
            false
        }


    fun getVideoListStyle(): Int = videoListStyle

    /**
     * Any Int is accepted here, but toggleListStyle only reacts to LINEAR or STAGGERED_GRID and
     * leaves any other value as it is.
     */
    fun setVideoListStyle(videoListStyle: Int) {
        this.videoListStyle = videoListStyle
    }

    /**
     * This is a one-shot skip: setting it to false stops the next onPause from pausing the player,
     * and that onPause sets it back to true.
     */
    var pausePlayerWhenActivityPause = true

    /*切换视频列表展示样式，单栏列表视图和网格视图*/
    fun toggleListStyle() {
        when (videoListStyle) {
            LINEAR -> {
                videoListStyle = STAGGERED_GRID
            }
            STAGGERED_GRID -> {
                videoListStyle = LINEAR
            }
        }
    }

    /**
     * TAB切换
     * @param tabIndex
     */

    private fun switchFragment(tabIndex: Int) {
        // Tapping a different tab swaps fragments; tapping the tab already shown asks that tab to
        // refresh instead.
        if (tabIndex != mCurrentShowFragmentIndex) {
            // Playback is released first so a video playing in the tab being hidden does not keep
            // running behind the new one.
            GSYVideoManager.releaseAllVideos()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.hide(fragments[mCurrentShowFragmentIndex])
            // Fragments are added lazily the first time their tab is chosen; later switches only
            // hide and show, so each tab keeps its state.
            if (!fragments[tabIndex].isAdded) { // 先判断是否被add过
                transaction.add(R.id.fragment_container, fragments[tabIndex])
            }
            // commitAllowingStateLoss does not throw if the switch happens after the activity has
            // saved its state.
            transaction.show(fragments[tabIndex]).commitAllowingStateLoss()
            mCurrentShowFragmentIndex = tabIndex
            when (tabIndex) {
                // The Mine tab reloads its play record every time it becomes visible, not only the
                // first time.
                PAGE_INDEX_MINE -> {
                    (fragments[PAGE_INDEX_MINE] as? MineFragment)?.requestVideoPlayRecord()
                }
            }
        } else {
            // A repeat tap refreshes Home or Follow; a repeat tap on Mine does nothing.
            when (tabIndex) {
                PAGE_INDEX_VIDEO -> {
                    (fragments[PAGE_INDEX_VIDEO] as? HomeFragment)?.onTabClickRefreshVideoList()
                }
                PAGE_INDEX_FOLLOW -> {
                    (fragments[PAGE_INDEX_FOLLOW] as? FollowFragment)?.onTabClickRefresh()
                }
            }
        }
    }

    /**
     * 初始化FragmentList
     */
    private fun initFragments() {
        // The order of these adds defines the PAGE_INDEX values.
        fragments.add(HomeFragment())
        fragments.add(FollowFragment())
        fragments.add(MineFragment())
        mCurrentShowFragmentIndex = 0
        supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, fragments[mCurrentShowFragmentIndex])
                .show(fragments[mCurrentShowFragmentIndex])
                .commit()
    }


    private var isFirst = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PlayConfigurations.reset()
        // After recreation the system puts back the old fragments. Each is removed in its own
        // transaction so that initFragments does not stack a second copy into the same container.
        if (savedInstanceState != null) {
            val currentFragments = supportFragmentManager.fragments
            Log.e("nieqi", "首页onCreate ， savedInstanceState =  $savedInstanceState \n currentFragments = ${currentFragments.size}")
            //移除系统恢复的Fragment，之后重新初始化
            if (currentFragments != null) {
                for (fragment in currentFragments) {
                    supportFragmentManager.beginTransaction().remove(fragment).commit()
                }
            }
        }
        // When the preference is missing it defaults to true, so a fresh install starts with the
        // single-column LINEAR style.
        videoListStyle = if (PrefUtils.getBoolean(this, "LIST_ARRANGE_SINGLE", true)) LINEAR else STAGGERED_GRID
        findViewById<BottomNavigationView>(R.id.navigation).setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        initFragments()
        //删除已上报的视频，重置上报失败视频的状态
        deleteReportedVideos(this)
        resetReportFailVideoStatus(this)
    }

    override fun onSaveInstanceState(outState: Bundle?, outPersistentState: PersistableBundle?) {
        //不调用super，不保存实例状态
    }

    override fun onBackPressed() {
        // When the player uses the press to leave full screen, the press is consumed and the exit
        // logic is skipped.
        if (!GSYVideoManager.backFromWindowFull(this)) {
            if (isFirst) {
                Toast.makeText(this@MainActivity, "再按一次退出", Toast.LENGTH_SHORT).show()
                lastTime = System.currentTimeMillis()
                isFirst = false
            } else {
                // Example: first press at t=0 shows the toast; a second press at 1500 ms finishes
                // the activity, while one at 2500 ms shows the toast again and restarts the window
                // from that time.
                if (System.currentTimeMillis() - lastTime < 2000) {
                    // Passing 0, 0 turns off the exit transition animation.
                    this@MainActivity.overridePendingTransition(0, 0)
                    finish()
                } else {
                    Toast.makeText(this@MainActivity, "再按一次退出", Toast.LENGTH_SHORT).show()
                    lastTime = System.currentTimeMillis()
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun onPause() {
        super.onPause()
        // Unless the one-shot skip is set, the shared player pauses along with the activity.
        if (pausePlayerWhenActivityPause) {
            GSYVideoManager.onPause()
        } else {
            pausePlayerWhenActivityPause = true
        }

    }

    override fun onResume() {
        super.onResume()
        GSYVideoManager.onResume(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases every player the manager holds once the main screen is gone.
        GSYVideoManager.releaseAllVideos()
    }

}
