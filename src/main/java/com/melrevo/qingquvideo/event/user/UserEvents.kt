/*
 * Bus events for sign-in, sign-out, profile changes and follow changes.
 */
package com.melrevo.qingquvideo.event.user

class LoginEvent

class LogoutEvent

class UserInfoUpdateEvent

/** type: 1 = followed, 2 = unfollowed. */
class FollowUserEvent(val type: Int, val userId: Int)
