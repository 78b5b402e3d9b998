/*
 * Names the SQLite table and columns that record browsed videos and their report status.
 */
package com.melrevo.qingquvideo.common.sqlite

object BrowseVideoTable {
    const val TABLE_NAME = "BrowseVideoTable"
    const val ID = "_id"
    const val VIDEO_ID = "videoId"
    const val REPORT_STATUS = "reportStatus"
}
