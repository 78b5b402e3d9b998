/*
 * Fixes the database name and version and gives every Context one shared helper.
 */
package com.melrevo.qingquvideo.common.sqlite

import android.content.Context

const val DATABASE_VERSION = 1
const val DATABASE_NAME = "QingQuVideoReportVideo"

val Context.database: MyDatabaseOpenHelper
    get() = MyDatabaseOpenHelper.getInstance(applicationContext)
