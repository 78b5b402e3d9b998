/*
 * Shows recommended users grouped by tag, with a horizontal tag strip above a ViewPager that has
 * one page per tag. onCreate sets up the empty tag list and requests the tags once; on success the
 * same list fills both the tag adapter and the pager adapter, so tag position i always matches
 * page i. Selection is kept in step both ways: swiping a page moves the highlighted tag, and
 * tapping a tag moves the pager. The request subscription is registered with mRxManager.
 */
package com.melrevo.qingquvideo.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.Toast
import com.melrevo.qingquvideo.R
import com.melrevo.qingquvideo.api.RequestService
import com.melrevo.qingquvideo.base.BaseActivity
import com.melrevo.qingquvideo.bean.RecommendUserTagBean
import com.melrevo.qingquvideo.http.BaseResponseSubscriber
import com.melrevo.qingquvideo.ui.main.home.adapter.RecommendUserListPagerAdapter
import com.melrevo.qingquvideo.ui.main.mine.RecommendUserTagAdapter
import android.support.v4.view.ViewPager
import kotlinx.android.synthetic.main.activity_recommend_user.*

/*
 *   推荐关注
 * */
class RecommendUserActivity : BaseActivity() {

    private lateinit var userTagAdapter: RecommendUserTagAdapter
    // This is assigned only in setViewPager after a successful response; reading it before then
    // throws.
    private lateinit var viewPagerAdapter: RecommendUserListPagerAdapter

    companion object {
        fun launchActivity(context: Context) {
            val intent = Intent(context, RecommendUserActivity::class.java)
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recommend_user_navigation_bar.setBackClickListener { finish() }
        // The strip starts empty and is filled by setNewData when the tags arrive.
        userTagAdapter = RecommendUserTagAdapter(R.layout.layout_item_recommend_user_tag, mutableListOf())
        recommend_user_tag_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        userTagAdapter.bindToRecyclerView(recommend_user_tag_list)
        mRxManager.add(RequestService.getInstance().getRecommendUserTags().subscribe(object : BaseResponseSubscriber<List<RecommendUserTagBean>>() {

            override fun responseOnNext(t: List<RecommendUserTagBean>) {
                // The tag strip and the pager are built from the same list so their positions
                // match.
                userTagAdapter.setNewData(t)
                setViewPager(t)
            }

            override fun responseOnError(message: String?) {
                super.responseOnError(message)
                // If the message is null, the template shows the text "null".
                Toast.makeText(this@RecommendUserActivity, "$message", Toast.LENGTH_SHORT).show()
            }
        }))
    }

    // Runs once for each successful tag response, creating a new pager adapter and attaching the
    // listeners.
    private fun setViewPager(t: List<RecommendUserTagBean>) {
        val pager = recommend_user_view_pager
        viewPagerAdapter = RecommendUserListPagerAdapter(supportFragmentManager, pager, t)
        pager.adapter = viewPagerAdapter
        // Up to three pages on each side of the current one are kept alive, so nearby tag pages
        // are not rebuilt on every swipe.
        pager.offscreenPageLimit = 3
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Keeps the tag strip on the page the user swiped to; notifyDataSetChanged redraws
            // every tag so the old highlight clears.
            override fun onPageSelected(position: Int) {
                userTagAdapter.setCurrentPosition(position)
                recommend_user_tag_list.smoothScrollToPosition(position)
                userTagAdapter.notifyDataSetChanged()
            }

        })
        // Tapping a tag updates the strip at once and then scrolls the pager; when the page
        // actually changes, onPageSelected runs the same tag update again.
        userTagAdapter.setOnItemClickListener { adapter, view, position ->
            userTagAdapter.setCurrentPosition(position)
            recommend_user_tag_list.smoothScrollToPosition(position)
            userTagAdapter.notifyDataSetChanged()
            pager.setCurrentItem(position, true)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_recommend_user
}
