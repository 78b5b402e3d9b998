/*
 * Shows or hides the soft keyboard for an EditText through the InputMethodManager system service,
 * and does nothing when the EditText is null.
 */
package com.melrevo.base.util

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object KeyBoardUtils {

    @JvmStatic
    fun openKeybord(editText: EditText?, context: Context) {
        editText ?: return
        // The view takes focus first, since the input method only shows itself for the view that
        // has focus.
        editText.requestFocus()
        imm(context).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun closeKeybord(editText: EditText?, context: Context) {
        editText ?: return
        imm(context).hideSoftInputFromWindow(editText.windowToken, 0)
    }

    private fun imm(context: Context) = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
