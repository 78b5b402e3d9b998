package com.melrevo.qingquvideo.database.model

/** The signed-in user as the backend's login returns it. */
class UserModel(
        var uid: Int = 0,
        var nickName: String? = null,
        var avatarUrl: String? = null,
        var accessToken: String? = null
)
