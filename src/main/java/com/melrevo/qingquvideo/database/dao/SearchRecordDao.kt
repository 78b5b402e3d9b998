/*
 * Keeps the search history as a single JSON string array in the search_records preference file.
 * Each call re-reads and re-parses that array. Saving puts the keyword first and drops its earlier
 * copy; clearing removes the key, so reads return an empty list.
 */
package com.melrevo.qingquvideo.database.dao

import android.content.Context
import com.google.gson.Gson
import com.melrevo.qingquvideo.base.App
import com.melrevo.qingquvideo.database.model.SearchRecordModel

/** The search history: keywords newest first, each once. */
object SearchRecordDao {
    private const val KEY = "keywords"

    private fun prefs() = App.get().getSharedPreferences("search_records", Context.MODE_PRIVATE)

    private fun keywords(): List<String> =
            prefs().getString(KEY, null)?.let { Gson().fromJson(it, Array<String>::class.java).toList() } ?: emptyList()

    @JvmStatic
    fun getSearchRecords(): List<SearchRecordModel> = keywords().map { SearchRecordModel(it) }

    @JvmStatic
    fun saveSearchRecordModel(keyword: String) {
        // Example: stored [b, a], saving "a" gives [a, b]. The list is never trimmed.
        val list = listOf(keyword) + keywords().filter { it != keyword }
        prefs().edit().putString(KEY, Gson().toJson(list)).apply()
    }

    @JvmStatic
    fun clearRecords() {
        prefs().edit().remove(KEY).apply()
    }
}
