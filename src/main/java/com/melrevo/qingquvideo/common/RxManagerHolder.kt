package com.melrevo.qingquvideo.common

import com.melrevo.qingquvideo.http.RxManager

/** Requests that belong to no single screen. */
val rxManager = RxManager()
