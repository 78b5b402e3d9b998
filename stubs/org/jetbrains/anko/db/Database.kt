// Stand-in for Anko SQLite (org.jetbrains.anko.db) on the framework's SQLiteDatabase; values go in as parameters.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class SqlType(val sql: String) {
    operator fun plus(modifier: SqlType) = SqlType("$sql ${modifier.sql}")
}

val INTEGER = SqlType("INTEGER")
val PRIMARY_KEY = SqlType("PRIMARY KEY")
val UNIQUE = SqlType("UNIQUE")

abstract class ManagedSQLiteOpenHelper(ctx: Context, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int) :
        SQLiteOpenHelper(ctx, name, factory, version) {

    // Anko closes the database after its last use; this stub never closes it.
    @Synchronized
    fun <T> use(f: SQLiteDatabase.() -> T): T = writableDatabase.f()
}

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val exists = if (ifNotExists) "IF NOT EXISTS " else ""
    execSQL("CREATE TABLE $exists`$tableName`(${columns.joinToString(", ") { "${it.first} ${it.second.sql}" }})")
}

/**
 * Anko stores Double, Boolean and ByteArray values as such; here all but Int and Long become
 * strings.
 */
fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long {
    val cv = ContentValues()
    values.forEach { (key, v) ->
        when (v) {
            is Int -> cv.put(key, v)
            is Long -> cv.put(key, v)
            else -> cv.put(key, v?.toString())
        }
    }
    return insert(tableName, null, cv)
}

fun SQLiteDatabase.select(tableName: String, vararg columns: String) = SelectQueryBuilder(this, tableName, columns)

interface MapRowParser<out T> {
    fun parseRow(columns: Map<String, Any>): T
}

class SelectQueryBuilder(private val db: SQLiteDatabase, private val tableName: String, private val columns: Array<out String>) {
    private var selection: String? = null
    private var args: Array<String>? = null

    fun whereSimple(select: String, vararg args: String): SelectQueryBuilder {
        selection = select
        this.args = arrayOf(*args)
        return this
    }

    fun <T> exec(f: Cursor.() -> T): T = db.query(tableName, arrayOf(*columns), selection, args, null, null, null).use { it.f() }

    fun <T : Any> parseList(parser: MapRowParser<T>): List<T> = exec { this.parseList(parser) }
    fun <T : Any> parseOpt(parser: MapRowParser<T>): T? = exec { this.parseOpt(parser) }
    fun <T : Any> parseSingle(parser: MapRowParser<T>): T = exec { this.parseSingle(parser) }
}

@Suppress("UNCHECKED_CAST")
private fun Cursor.readRow(): Map<String, Any> = (0 until columnCount).associate { i ->
    getColumnName(i) to when (getType(i)) {
        Cursor.FIELD_TYPE_INTEGER -> getLong(i)
        Cursor.FIELD_TYPE_NULL -> null
        else -> getString(i)
    }
} as Map<String, Any>

fun <T : Any> Cursor.parseList(parser: MapRowParser<T>): List<T> {
    val list = ArrayList<T>(count)
    while (moveToNext()) list.add(parser.parseRow(readRow()))
    return list
}

fun <T : Any> Cursor.parseOpt(parser: MapRowParser<T>): T? = if (moveToFirst()) parser.parseRow(readRow()) else null

/**
 * Anko throws SQLiteException unless exactly one row matches; here only zero rows fail, with a
 * null-pointer error.
 */
fun <T : Any> Cursor.parseSingle(parser: MapRowParser<T>): T = parseOpt(parser)!!
