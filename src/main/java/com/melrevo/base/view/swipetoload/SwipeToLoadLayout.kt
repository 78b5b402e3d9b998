package com.melrevo.base.view.swipetoload

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup

/**
 * Holds a SwipeRefreshHeaderLayout and the scrolling target (the list). Pulling down while the
 * target is at its top moves both down; let go past the header's height and the header stays
 * while the OnRefreshListener refreshes, until isRefreshing is set back to false.
 */
class SwipeToLoadLayout(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    private var header: SwipeRefreshHeaderLayout? = null
    private var target: View? = null
    private var refreshListener: OnRefreshListener? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var offset = 0f
    private var downY = 0f
    private var lastY = 0f
    private var dragging = false
    private var animator: ValueAnimator? = null
    private var refreshing = false

    var isRefreshing: Boolean
        get() = refreshing
        set(value) {
            refreshing = value
            animateTo(if (value) headerHeight() else 0f)
        }

    fun setOnRefreshListener(listener: OnRefreshListener) {
        refreshListener = listener
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is SwipeRefreshHeaderLayout) header = child else target = child
        }
    }

    private fun headerHeight() = (header?.measuredHeight ?: 0).toFloat()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.makeMeasureSpec(measuredWidth - paddingLeft - paddingRight, MeasureSpec.EXACTLY)
        target?.measure(width, MeasureSpec.makeMeasureSpec(measuredHeight - paddingTop - paddingBottom, MeasureSpec.EXACTLY))
        header?.let { it.measure(width, getChildMeasureSpec(heightMeasureSpec, 0, it.layoutParams.height)) }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        target?.let { it.layout(paddingLeft, paddingTop, paddingLeft + it.measuredWidth, paddingTop + it.measuredHeight) }
        // The header sits just above the top edge and is pulled into view with the target.
        header?.let { it.layout(paddingLeft, paddingTop - it.measuredHeight, paddingLeft + it.measuredWidth, paddingTop) }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                lastY = ev.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (!dragging && !refreshing && isEnabled && ev.y - downY > touchSlop &&
                    target?.canScrollVertically(-1) == false) {
                dragging = true
                lastY = ev.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging = false
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> if (dragging) {
                animator?.cancel()
                setOffset(maxOf(0f, offset + (ev.y - lastY) / 2))
                lastY = ev.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                if (offset >= headerHeight() && headerHeight() > 0) {
                    refreshing = true
                    animateTo(headerHeight())
                    refreshListener?.onRefresh()
                } else {
                    animateTo(0f)
                }
            }
        }
        return true
    }

    private fun setOffset(value: Float) {
        offset = value
        target?.translationY = value
        header?.translationY = value
        header?.onPull(value, refreshing)
    }

    private fun animateTo(to: Float) {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(offset, to).apply {
            duration = 200
            addUpdateListener { setOffset(it.animatedValue as Float) }
            start()
        }
    }
}
