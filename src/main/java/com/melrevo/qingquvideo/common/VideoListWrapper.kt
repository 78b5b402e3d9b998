package com.melrevo.qingquvideo.common

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.melrevo.qingquvideo.bean.VideoBean
import com.melrevo.qingquvideo.bean.VideoListTimeItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A page's rows: a day row before each new publish day, continuing the day of [existing]'s last video. */
fun wrapperVideoListData(existing: List<MultiItemEntity>, videos: List<VideoBean>): MutableList<MultiItemEntity> =
        wrapByDay(existing, videos) { it.gmtCreate }

/** As [wrapperVideoListData], by the day played. */
fun wrapperVideoRecordListData(existing: List<MultiItemEntity>, videos: List<VideoBean>): MutableList<MultiItemEntity> =
        wrapByDay(existing, videos) { it.lastTimestamp }

private fun wrapByDay(existing: List<MultiItemEntity>, videos: List<VideoBean>, time: (VideoBean) -> Long): MutableList<MultiItemEntity> {
    var day = (existing.lastOrNull { it.itemType == 2018 } as VideoBean?)?.let { dayDesc(time(it)) }
    val rows = ArrayList<MultiItemEntity>()
    for (video in videos) {
        val videoDay = dayDesc(time(video))
        if (videoDay != day) rows.add(VideoListTimeItem(videoDay))
        day = videoDay
        rows.add(video)
    }
    return rows
}

/** "今天", "昨天", else "yyyy年M月d日"; [millis] in ms. */
private fun dayDesc(millis: Long): String {
    val format = SimpleDateFormat("yyyy年M月d日", Locale.CHINA)
    val now = System.currentTimeMillis()
    return when (val day = format.format(Date(millis))) {
        format.format(Date(now)) -> "今天"
        format.format(Date(now - 86_400_000)) -> "昨天"
        else -> day
    }
}
