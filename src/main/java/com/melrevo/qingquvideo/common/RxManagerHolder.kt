package com.melrevo.qingquvideo.common

import com.melrevo.qingquvideo.http.RxManager

/**
 * Requests that belong to no single screen (e.g. one that outlives the page that started it).
 */
val rxManager = RxManager()
