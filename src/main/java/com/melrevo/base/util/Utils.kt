/*
 * Stateless helpers that Java code calls as static methods; the view helpers return quietly when a
 * view is missing or not of the expected kind.
 */
package com.melrevo.base.util

import android.graphics.Typeface
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.ViewGroup
import android.widget.TextView

object Utils {

    /**
     * Only a SimpleItemAnimator has this switch, so other or missing animators are left alone;
     * with it off, changed items are not cross-faded.
     */
    @JvmStatic
    fun disableRecyclerViewChangeAnimations(recyclerView: RecyclerView?) {
        (recyclerView?.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
    }

    @JvmStatic
    fun listNotEmpty(list: Collection<*>?): Boolean = list != null && list.isNotEmpty()

    /** 9999 -> "9999", 12345 -> "1.2万", 20000 -> "2万". */
    @JvmStatic
    fun formatCount(count: Number?): String {
        // A null count shows as "0", and toLong drops any fraction.
        val value = count?.toLong() ?: 0L
        if (value < 10000) return value.toString()
        // The count is kept in tenths of 万, and extra digits are cut off, not rounded: 15999 -> 15
        // -> "1.5万". A zero tenth is left out: 100000 -> 100 -> "10万".
        val tenths = value / 1000
        return if (tenths % 10 == 0L) "${tenths / 10}万" else "${tenths / 10}.${tenths % 10}万"
    }

    @JvmStatic
    fun updateTabTextView(tab: TabLayout.Tab, selected: Boolean) {
        // Takes the tab strip as the TabLayout's first child and the tab's view as the child at
        // its position; if the layout differs, nothing changes.
        val strip = tab.parent?.getChildAt(0) as? ViewGroup ?: return
        val tabView = strip.getChildAt(tab.position) as? ViewGroup ?: return
        for (i in 0 until tabView.childCount) {
            (tabView.getChildAt(i) as? TextView)?.typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
    }
}
