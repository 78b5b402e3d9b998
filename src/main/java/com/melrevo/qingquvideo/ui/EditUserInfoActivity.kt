package com.melrevo.qingquvideo.ui

//相册选取图片标识码
const val ALBUM_REQUEST_CODE = 1001

//昵称的最大长度
const val MAX_NICK_LENGTH = 20
