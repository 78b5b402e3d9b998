/*
 * Creates and opens the app's SQLite database through Anko's ManagedSQLiteOpenHelper, with one
 * table of browsed videos. Callers reach it through getInstance, which keeps a single helper built
 * from the application context so no Activity is held by it.
 */
package com.melrevo.qingquvideo.common.sqlite

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.UNIQUE
import org.jetbrains.anko.db.createTable

class MyDatabaseOpenHelper(ctx: Context) : ManagedSQLiteOpenHelper(ctx, DATABASE_NAME,
        null, DATABASE_VERSION){

    override fun onCreate(db: SQLiteDatabase) {
        // The true flag adds IF NOT EXISTS, so running the create again leaves an existing table
        // alone.
        db.createTable(BrowseVideoTable.TABLE_NAME, true,
                BrowseVideoTable.ID to INTEGER + PRIMARY_KEY + UNIQUE,
                BrowseVideoTable.VIDEO_ID to INTEGER,
                BrowseVideoTable.REPORT_STATUS to INTEGER)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    companion object {
        private var instance: MyDatabaseOpenHelper? = null

        /**
         * Synchronized so two threads cannot both see null and build two helpers.
         */
        @Synchronized
        fun getInstance(ctx: Context): MyDatabaseOpenHelper {
            if (instance == null) {
                instance = MyDatabaseOpenHelper(ctx.getApplicationContext())
            }
            return instance!!
        }
    }
}
