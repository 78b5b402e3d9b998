/*
 * Shows a short toast with App.get() as its context. It runs at once on the main thread, and from
 * any other thread it posts to the main looper, so the toast is always made on the main thread.
 */
package com.melrevo.qingquvideo.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.melrevo.qingquvideo.base.App

object ToastUtil {

    /** Callable from any thread. */
    @JvmStatic
    fun showToast(message: String?) {
        val show = Runnable { Toast.makeText(App.get(), message, Toast.LENGTH_SHORT).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) show.run() else Handler(Looper.getMainLooper()).post(show)
    }
}
