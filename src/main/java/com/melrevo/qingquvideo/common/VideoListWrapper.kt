package com.melrevo.qingquvideo.common

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.melrevo.qingquvideo.bean.VideoBean
import com.melrevo.qingquvideo.bean.VideoListTimeItem
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The rows for a page of a user's videos grouped by publish day: a VideoListTimeItem before each
 * new day. The page continues the day of the last video already in [existing], so a page that goes
 * on with that day gets no second header. Returns only the new rows.
 */
fun wrapperVideoListData(existing: List<MultiItemEntity>, videos: List<VideoBean>): MutableList<MultiItemEntity> =
        wrapByDay(existing, videos) { it.gmtCreate }

/** As [wrapperVideoListData] for play records, grouped by the day they were played (lastTimestamp). */
fun wrapperVideoRecordListData(existing: List<MultiItemEntity>, videos: List<VideoBean>): MutableList<MultiItemEntity> =
        wrapByDay(existing, videos) { it.lastTimestamp }

private fun wrapByDay(existing: List<MultiItemEntity>, videos: List<VideoBean>, time: (VideoBean) -> Long): MutableList<MultiItemEntity> {
    var day = (existing.lastOrNull { it.itemType == 2018 } as VideoBean?)?.let { dayDesc(time(it)) }
    val rows = ArrayList<MultiItemEntity>()
    for (video in videos) {
        val videoDay = dayDesc(time(video))
        if (videoDay != day) {
            rows.add(VideoListTimeItem(videoDay))
            day = videoDay
        }
        rows.add(video)
    }
    return rows
}

/** "今天", "昨天", "M月d日" within this year, else "yyyy年M月d日"; [millis] in ms. */
private fun dayDesc(millis: Long): String {
    val day = Calendar.getInstance().apply { timeInMillis = millis }
    val today = Calendar.getInstance()
    val thisYear = today.get(Calendar.YEAR)
    fun sameDay(a: Calendar, b: Calendar) =
            a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
    if (sameDay(day, today)) return "今天"
    today.add(Calendar.DAY_OF_YEAR, -1)
    if (sameDay(day, today)) return "昨天"
    val pattern = if (day.get(Calendar.YEAR) == thisYear) "M月d日" else "yyyy年M月d日"
    return SimpleDateFormat(pattern, Locale.CHINA).format(day.time)
}
