/*
 * A dialog with a title, a message and confirm/cancel buttons, set up through chained setters
 * before it is shown. The setters only store text, flags and callbacks in fields, and onCreate
 * reads them once when the dialog's view is first built, so later calls don't reach the screen.
 * Each button dismisses the dialog first and then calls its callback, if one was given.
 */
package com.melrevo.base.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.melrevo.base.R

class CommonTipsDialog : Dialog {

    private var mTitleText ="" // 标题
    private var mContentText ="" // 内容内容
    private var mConfirmText ="" // 确认文字内容
    private var mCancelText ="" // 取消文字内容
    private var mShowTitle =true // 是否显示标题
    private var mCanceledOnTouchOutside =true // 是否点空白取消

    /**
     * Without a theme argument the library's MyDialog style is used.
     */
    constructor(context: Context?) : super(context, R.style.MyDialog)

    constructor(context: Context?, themeResId: Int) : super(context, themeResId)

    constructor(
        context: Context?, cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(context, cancelable, cancelListener)

    /**
     * Left null unless setConfirm or setCancel supplies one; a null callback still lets the button
     * close the dialog.
     */
    private var onDialogConfirm: OnDialogConfirm? = null
    private var onDialogCancel: OnDialogCancel?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_common_tips_dialog)
        findViewById<Button>(R.id.dialog_confirm_button).setOnClickListener {
            // The dialog is already dismissed when the callback runs.
            dismiss()
            onDialogConfirm?.confirm()
        }

        findViewById<Button>(R.id.dialog_cancel_button).setOnClickListener {
            dismiss()
            onDialogCancel?.onCancel()
        }

        // An empty title keeps the layout's own text, while whether the title shows at all is
        // decided by mShowTitle below.
        if (!TextUtils.isEmpty(mTitleText)) findViewById<TextView>(R.id.dialog_title_text).text =mTitleText
        // Set even when empty, so an empty content clears whatever text the layout had.
        findViewById<TextView>(R.id.dialog_content_text).text =mContentText
        if (!TextUtils.isEmpty(mConfirmText)) findViewById<Button>(R.id.dialog_confirm_button).text =mConfirmText
        if (!TextUtils.isEmpty(mCancelText)) findViewById<Button>(R.id.dialog_cancel_button).text =mCancelText
        // GONE rather than INVISIBLE, so a hidden title takes no space.
        findViewById<TextView>(R.id.dialog_title_text).visibility =if (mShowTitle) View.VISIBLE else View.GONE
        setCanceledOnTouchOutside(mCanceledOnTouchOutside)
    }

    /**
     * 是否允许点击空白取消
     */
    fun setDialogCanceledOnTouchOutside(enable: Boolean){
        // Only stored here; it takes effect when onCreate calls setCanceledOnTouchOutside.
        mCanceledOnTouchOutside =enable
    }

    /**
     * 是否显示标题
     */
    fun showTitle(show: Boolean){
        mShowTitle =show
    }

    /**
     * 标题数据
     */
    fun setTitle(title: String):CommonTipsDialog{
        mTitleText =title
        return this
    }

    /**
     * 正文内容
     */
    fun setContent(content: String):CommonTipsDialog{
        mContentText =content
        return this
    }

    /**
     * 设置确认按钮
     */
    fun setConfirm(text: String, onDialogConfirm: OnDialogConfirm?):CommonTipsDialog{
        // Returns this so that the setters can be chained before show().
        this.onDialogConfirm =onDialogConfirm
        mConfirmText =text
        return this
    }

    /**
     * 设置取消按钮数据
     */
    fun setCancel(text: String, onDialogCancel: OnDialogCancel?):CommonTipsDialog{
        mCancelText =text
        this.onDialogCancel =onDialogCancel
        return this
    }

    interface OnDialogConfirm {
        fun confirm()
    }

    interface OnDialogCancel{
        fun onCancel()
    }


}
