/*
 * Reads and writes booleans in the app-private "settings" preferences file, which it opens anew on
 * each call.
 */
package com.melrevo.base.util

import android.content.Context

object PrefUtils {

    private fun prefs(context: Context) = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    @JvmStatic
    fun getBoolean(context: Context, key: String, defValue: Boolean): Boolean = prefs(context).getBoolean(key, defValue)

    @JvmStatic
    fun putBoolean(context: Context, key: String, value: Boolean) {
        // apply() returns without waiting for the disk write to finish.
        prefs(context).edit().putBoolean(key, value).apply()
    }
}
