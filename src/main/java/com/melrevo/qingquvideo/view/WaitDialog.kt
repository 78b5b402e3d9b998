/*
 * A dialog in the MyDialog style that shows only a spinner. Touches outside do not dismiss it, but
 * the back key still cancels it because setCancelable keeps its default.
 */
package com.melrevo.qingquvideo.view

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar
import com.melrevo.qingquvideo.R

class WaitDialog(context: Context) : Dialog(context, R.style.MyDialog) {
    init {
        setContentView(ProgressBar(context))
        setCanceledOnTouchOutside(false)
    }
}
