/*
 * Keeps the signed-in user as Gson JSON under one key of the user preference file and parses it
 * again on every read. A missing key reads as null.
 */
package com.melrevo.qingquvideo.database.dao

import android.content.Context
import com.google.gson.Gson
import com.melrevo.qingquvideo.base.App
import com.melrevo.qingquvideo.database.model.UserModel

/** Keeps the signed-in user as JSON in a preference file. */
object UserDao {
    private const val KEY = "current_user"

    private fun prefs() = App.get().getSharedPreferences("user", Context.MODE_PRIVATE)

    @JvmStatic
    fun getCurrentUser(): UserModel? = prefs().getString(KEY, null)?.let { Gson().fromJson(it, UserModel::class.java) }

    @JvmStatic
    fun updateCurrentUser(user: UserModel?) {
        // Gson writes null as "null", which reads back as null.
        prefs().edit().putString(KEY, Gson().toJson(user)).apply()
    }

    @JvmStatic
    fun clearCurrentUser() {
        prefs().edit().remove(KEY).apply()
    }
}
