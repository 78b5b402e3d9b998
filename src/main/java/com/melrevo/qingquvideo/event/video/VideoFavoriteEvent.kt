package com.melrevo.qingquvideo.event.video

import com.melrevo.qingquvideo.bean.VideoBean

/** type: 1 = favourited, 2 = removed from the favourites. */
class VideoFavoriteEvent(val type: Int, val videoId: Int, val videoBean: VideoBean)
