/*
 * Base for the app's screens. onCreate sets up the window, then the layout from getLayoutId(),
 * then the ButterKnife bindings, in that order. onFirstResume runs once per instance, one reusable
 * wait dialog can be shown from any thread, and onDestroy closes that dialog and resets
 * mRxManager.
 */
package com.melrevo.qingquvideo.base

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager
import butterknife.ButterKnife
import com.melrevo.base.util.StatusBarUtil
import com.melrevo.qingquvideo.R
import com.melrevo.qingquvideo.http.RxManager
import com.melrevo.qingquvideo.view.WaitDialog

abstract class BaseActivity : AppCompatActivity() {

    val mRxManager = RxManager()
    private var waitDialog: WaitDialog? = null
    private var firstResume = true

    abstract fun getLayoutId(): Int

    open fun enableFullScreenDisplay(): Boolean = false

    /** true: the screen slides out downwards when it finishes. */
    open fun bottomExitAnimation(): Boolean = false

    open fun onFirstResume() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window flags are set before setContentView, while the window is still being built.
        if (enableFullScreenDisplay()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            StatusBarUtil.setStatusBarLightMode(window)
        }
        setContentView(getLayoutId())
        // Binding must follow setContentView, because it looks up the views that were just
        // inflated.
        ButterKnife.bind(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on the first onResume only; an activity recreated after rotation is a new instance
        // and runs it again.
        if (firstResume) {
            firstResume = false
            onFirstResume()
        }
    }

    override fun finish() {
        super.finish()
        // Called right after finish, so the system plays this exit animation instead of the
        // default one.
        if (bottomExitAnimation()) overridePendingTransition(0, R.anim.base_bottom_exit)
    }

    /** May be called from a worker thread (upload callbacks). */
    fun showLoadingDialog(show: Boolean) {
        runOnUiThread {
            if (show) {
                // One dialog is created on first use and then reused, and nothing is shown once
                // the activity is finishing.
                if (!isFinishing) (waitDialog ?: WaitDialog(this).also { waitDialog = it }).show()
            } else {
                waitDialog?.dismiss()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes a dialog that is still open, so it does not outlive the activity's window.
        waitDialog?.dismiss()
        mRxManager.reset()
    }
}
