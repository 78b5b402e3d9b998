/*
 * Gives a window a white status bar with dark icons, and changes nothing below API 23.
 */
package com.melrevo.base.util

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

object StatusBarUtil {

    /** A white status bar with dark icons (API 23 and up). */
    @JvmStatic
    fun setStatusBarLightMode(window: Window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The window must draw the system bar backgrounds itself, or the statusBarColor set
            // below has no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.WHITE
            // OR-ing keeps the decor view's other system UI flags as they are.
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
}
