/*
 * A tag strip where the row whose layout position equals currentPosition is drawn green and all
 * other rows c333333.
 */
package com.melrevo.qingquvideo.ui.main.mine

import android.support.v4.content.ContextCompat
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melrevo.qingquvideo.R
import com.melrevo.qingquvideo.bean.RecommendUserTagBean

/** The recommend tags; the current one (the page shown) is marked. */
class RecommendUserTagAdapter(layoutResId: Int, data: MutableList<RecommendUserTagBean>) :
        BaseQuickAdapter<RecommendUserTagBean, BaseViewHolder>(layoutResId, data) {

    private var currentPosition = 0

    /**
     * Only stores the index. Rows repaint when the caller notifies the adapter, since convert
     * reads currentPosition at bind time.
     */
    fun setCurrentPosition(position: Int) {
        currentPosition = position
    }

    override fun convert(helper: BaseViewHolder, item: RecommendUserTagBean) {
        val current = helper.layoutPosition == currentPosition
        val text = helper.getView<TextView>(R.id.recommend_tag_text)
        text.text = item.tagName
        text.setTextColor(ContextCompat.getColor(text.context, if (current) R.color.green else R.color.c333333))
    }
}
