// Stand-in for Anko SQLite (org.jetbrains.anko.db): column types, a managed open helper, table creation, insert and
// select with row parsers, all on the framework's SQLiteDatabase; values always go in as parameters.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class SqlTypeModifier(val sql: String)

class SqlType(val sql: String) {
    operator fun plus(modifier: SqlTypeModifier) = SqlType("$sql ${modifier.sql}")
}

val INTEGER = SqlType("INTEGER")
val PRIMARY_KEY = SqlTypeModifier("PRIMARY KEY")
val UNIQUE = SqlTypeModifier("UNIQUE")

abstract class ManagedSQLiteOpenHelper(ctx: Context, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int) :
        SQLiteOpenHelper(ctx, name, factory, version) {

    /** Runs f on the (kept open) writable database, one caller at a time. */
    @Synchronized
    fun <T> use(f: SQLiteDatabase.() -> T): T = writableDatabase.f()
}

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val exists = if (ifNotExists) "IF NOT EXISTS " else ""
    execSQL("CREATE TABLE $exists`$tableName`(${columns.joinToString(", ") { "${it.first} ${it.second.sql}" }})")
}

fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long {
    val cv = ContentValues()
    values.forEach { (key, v) ->
        when (v) {
            null -> cv.putNull(key)
            is Int -> cv.put(key, v)
            is Long -> cv.put(key, v)
            is Boolean -> cv.put(key, v)
            is Double -> cv.put(key, v)
            is ByteArray -> cv.put(key, v)
            else -> cv.put(key, v.toString())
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
    private var args: Array<out String>? = null

    /** A where clause with '?' placeholders and their values. */
    fun whereSimple(select: String, vararg args: String): SelectQueryBuilder {
        selection = select
        this.args = args
        return this
    }

    fun <T> exec(f: Cursor.() -> T): T =
            db.query(tableName, if (columns.isEmpty()) null else arrayOf(*columns), selection, args?.let { arrayOf(*it) },
                    null, null, null).use { it.f() }

    fun <T : Any> parseList(parser: MapRowParser<T>): List<T> = exec { this.parseList(parser) }
    fun <T : Any> parseOpt(parser: MapRowParser<T>): T? = exec { this.parseOpt(parser) }
    fun <T : Any> parseSingle(parser: MapRowParser<T>): T = exec { this.parseSingle(parser) }
}

@Suppress("UNCHECKED_CAST")
private fun Cursor.readRow(): Map<String, Any> = (0 until columnCount).associate { i ->
    getColumnName(i) to when (getType(i)) {
        Cursor.FIELD_TYPE_INTEGER -> getLong(i)
        Cursor.FIELD_TYPE_FLOAT -> getDouble(i)
        Cursor.FIELD_TYPE_STRING -> getString(i)
        Cursor.FIELD_TYPE_BLOB -> getBlob(i)
        else -> null
    }
} as Map<String, Any>

fun <T : Any> Cursor.parseList(parser: MapRowParser<T>): List<T> {
    val list = ArrayList<T>(count)
    while (moveToNext()) list.add(parser.parseRow(readRow()))
    return list
}

fun <T : Any> Cursor.parseOpt(parser: MapRowParser<T>): T? {
    require(count <= 1) { "parseOpt expects at most one row, got $count" }
    return if (moveToFirst()) parser.parseRow(readRow()) else null
}

fun <T : Any> Cursor.parseSingle(parser: MapRowParser<T>): T {
    require(count == 1) { "parseSingle expects exactly one row, got $count" }
    moveToFirst()
    return parser.parseRow(readRow())
}
