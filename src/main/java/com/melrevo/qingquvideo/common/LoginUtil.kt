/*
 * Keeps the app's login state: a WeChat API handle registered on first use, the signed-in user
 * read once from UserDao, and helpers to check, start and end a session. Screens call isLogin or
 * checkLogin as a guard, login starts WeChat authorization, and logout clears memory and storage
 * before announcing it over EventBus.
 */
package com.melrevo.qingquvideo.common

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.melrevo.qingquvideo.base.App
import com.melrevo.qingquvideo.database.dao.UserDao
import com.melrevo.qingquvideo.database.model.UserModel
import com.melrevo.qingquvideo.event.user.LogoutEvent
import com.melrevo.qingquvideo.ui.LoginActivity
import com.melrevo.qingquvideo.util.ToastUtil
import kotlin.LazyThreadSafetyMode
import kotlin.lazy
import org.greenrobot.eventbus.EventBus

/**
 * Built on first access only; SYNCHRONIZED makes concurrent first callers share one registered
 * instance.
 */
val sWxApi:IWXAPI by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    initWxApi()
}

var currentUser: UserModel? = UserDao.getCurrentUser()

fun initWxApi(): IWXAPI {
    val iwxapi = WXAPIFactory.createWXAPI(App.get(), "YOUR_WECHAT_APP_ID", true)
    iwxapi!!.registerApp("YOUR_WECHAT_APP_ID")
    return iwxapi
}

fun isLogin(): Boolean{
    // A user whose access token is null or empty still counts as logged out.
    return if (currentUser != null && !TextUtils.isEmpty(currentUser?.accessToken)) {
        true
    }else{
        false
    }
}

fun checkLogin(context: Context):Boolean{
    return if (!isLogin()) {
        context.startActivity(Intent(context, LoginActivity::class.java))
        false
    } else{
        true
    }
}

fun login() {
    if (!sWxApi.isWXAppInstalled()) {
        ToastUtil.showToast("您还未安装微信客户端！")
    }
    val req = SendAuth.Req()
    req.scope = "snsapi_userinfo"
    req.state = "app_wechat"
    sWxApi.sendReq(req)
}

fun logout() {
    // Cleared before the event is posted, so subscribers that call isLogin already see false.
    currentUser = null
    UserDao.clearCurrentUser()
    EventBus.getDefault().post(LogoutEvent())
}
