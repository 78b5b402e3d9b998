package com.melrevo.qingquvideo.event.user

/** Posted after a user signed in and was stored. */
class LoginEvent

/** Posted after the user signed out and was cleared. */
class LogoutEvent

/** Posted after the signed-in user's nickname or avatar was saved. */
class UserInfoUpdateEvent

/** type: 1 = followed, 2 = unfollowed; userId: the user whose follow state changed. */
class FollowUserEvent(val type: Int, val userId: Int)
