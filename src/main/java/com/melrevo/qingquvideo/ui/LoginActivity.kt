/*
 * Builds the login screen: an underlined agreement label that opens a web page, a login button, a
 * close icon, and a hidden build-info line that a double tap on the logo reveals. The screen
 * listens on EventBus for LoginEvent and closes itself when one arrives, unregistering in
 * onDestroy.
 */
package com.melrevo.qingquvideo.ui

import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.melrevo.base.util.PackageUtil
import com.melrevo.qingquvideo.R
import com.melrevo.qingquvideo.base.BaseActivity
import com.melrevo.qingquvideo.common.login
import com.melrevo.qingquvideo.event.user.LoginEvent
import com.melrevo.qingquvideo.util.ChannelUtil
import kotlinx.android.synthetic.main.activity_login.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)

        val content = SpannableString("示例视频用户协议")
        // The underline covers the whole label, from index 0 to its length, with no span flags.
        content.setSpan(UnderlineSpan(), 0, "示例视频用户协议".length, 0)
        protocol_text.text = content

        // The click handler does not close the screen. It stays open until a LoginEvent arrives.
        login_button.setOnClickListener { login() }
        login_close_icon.setOnClickListener { finish() }

        // Double-tapping the logo reveals the build info line
        val gestureDetector = GestureDetector(this, object: GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent?): Boolean {
                app_base_info_text.visibility = View.VISIBLE
                return super.onDoubleTap(e)
            }
        })
        login_logo_image.setOnTouchListener { v, event ->
            gestureDetector.onTouchEvent(event)
            // Returning true consumes every touch, including ACTION_DOWN, so the detector keeps
            // receiving each gesture and can recognize the second tap.
            return@setOnTouchListener true
        }
        protocol_text.setOnClickListener {
            CommonWebViewActivity.launchActivity(this, "", "https://app.example/html/agreement.html")
        }
        app_base_info_text.visibility = View.GONE
        // Joins the package version name, the channel from ChannelUtil and the fixed word release,
        // separated by dashes.
        app_base_info_text.text = "v${PackageUtil.getVersionName(this)} - ${ChannelUtil.getChannel(this)} - release"
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * ThreadMode.MAIN makes finish() run on the main thread, whatever thread posts the LoginEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogin(loginEvent: LoginEvent) {
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }
}
