/*
 * Shows a splash screen that first stops any video still playing. Each time the screen is resumed
 * it schedules MainActivity to open after 1500 ms and then finishes itself. Analytics sessions are
 * reported in onResume and onPause as a pair.
 */
package com.melrevo.qingquvideo.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.umeng.analytics.MobclickAgent

/*
 *   闪屏页
 * */
class SplashActivity : AppCompatActivity() {

    private val handler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GSYVideoManager.releaseAllVideos()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        // MainActivity opens 1500 ms after the resume still on screen; onPause removes the pending start.
        handler.postDelayed(object : Runnable {

            override fun run() {
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                finish()
            }

        }, 1500)
    }



    override fun onPause() {
        // Disables the transition animation for the switch to MainActivity.
        overridePendingTransition(0, 0)
        super.onPause()
        // A null token removes every pending callback and message on this handler, including the
        // delayed start.
        handler.removeCallbacksAndMessages(null)
        MobclickAgent.onPause(this)
    }


    override fun attachBaseContext(context: Context) {
        super.attachBaseContext(context)
        Igb.C(context)
    }

    /**
     * super is not called, so the default back handling does not run here.
     */
    override fun onBackPressed() {
        Igb.b(this)
    }
}
