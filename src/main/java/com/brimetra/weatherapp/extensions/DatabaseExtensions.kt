/*
 * Lets a plain lambda over a column-name map act as the row parser for Anko's select-query
 * parsing, and adds helpers that empty a table and filter on the videoId column. Each wrapper
 * builds an anonymous MapRowParser that passes every row map to the lambda, then hands it to
 * Anko's own parseList, parseOpt or parseSingle.
 */
package com.brimetra.weatherapp.extensions

import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.MapRowParser
import org.jetbrains.anko.db.SelectQueryBuilder
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.parseOpt
import org.jetbrains.anko.db.parseSingle

/**
 * Перечислим дополнительные расширения для упрощения работы с SQL
 */

inline fun <T : Any> SelectQueryBuilder.parseList(crossinline parser: (Map<String, Any?>) -> T): List<T> {
    // The lambda must be crossinline because it is called from inside the anonymous object, not
    // directly in the inline body.
    return parseList(object : MapRowParser<T> {
        override fun parseRow(columns: Map<String, Any>): T = parser(columns)
    })
}

inline fun <T : Any> SelectQueryBuilder.parseOpt(crossinline parser: (Map<String, Any?>) -> T): T? {
    return parseOpt(object : MapRowParser<T> {
        override fun parseRow(columns: Map<String, Any>): T = parser(columns)
    })
}

inline fun <T : Any> SelectQueryBuilder.parseSingle(crossinline parser: (Map<String, Any?>) -> T): T? {
    return parseSingle(object : MapRowParser<T> {
        override fun parseRow(columns: Map<String, Any>): T = parser(columns)
    })
}

// чистка таблицы
fun SQLiteDatabase.clear(tableName: String) {
    // The table name is pasted into the SQL text, not bound as a parameter, so callers must pass a
    // real table name; with no where clause every row is removed but the table stays.
    execSQL("delete from $tableName")
}

// фильтр по ID видео
fun SelectQueryBuilder.byVideoId(id: Int): SelectQueryBuilder = whereSimple("videoId = ?", id.toString())
