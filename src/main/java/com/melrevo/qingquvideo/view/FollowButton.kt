/*
 * A text view that serves as its own follow button. setFollowStatus sets the text, text color and
 * background together, and the init block starts it in the unfollowed look.
 */
package com.melrevo.qingquvideo.view

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.Gravity
import com.melrevo.qingquvideo.R

/** "关注" in white on green, or "已关注" in grey on light grey. */
class FollowButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
        textSize = 13f
        setFollowStatus(false)
    }

    /**
     * Has no click handling of its own; callers set the state from their data on each bind.
     */
    fun setFollowStatus(followed: Boolean) {
        text = if (followed) "已关注" else "关注"
        setTextColor(ContextCompat.getColor(context, if (followed) R.color.c_999999 else R.color.white))
        setBackgroundColor(ContextCompat.getColor(context, if (followed) R.color.video_followed_bg else R.color.green))
    }
}
