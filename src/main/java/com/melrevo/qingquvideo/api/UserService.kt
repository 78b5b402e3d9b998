/*
 * Declares the sign-in calls on a Retrofit instance built without the token interceptor, so none
 * of them sends an accessToken header. login is the only call whose reply comes wrapped in
 * BaseResponse.
 */
package com.melrevo.qingquvideo.api

import com.melrevo.qingquvideo.bean.WXAccessTokenInfo
import com.melrevo.qingquvideo.bean.WXUserInfo
import com.melrevo.qingquvideo.database.model.UserModel
import com.melrevo.qingquvideo.http.BaseResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

/**
 * Sign-in: WeChat's sign-in service (its own JSON, no envelope; a failure is a reply with errcode) and the backend's
 * login, both at R.string.api_base_url.
 */
interface UserService {

    companion object {
        private val service: UserService by lazy { buildRetrofit(false).create(UserService::class.java) }

        fun getInstance(): UserService = service
    }

    @GET("sns/oauth2/access_token?grant_type=authorization_code")
    fun getWXAccessTokenInfo(@Query("code") code: String?): Observable<WXAccessTokenInfo>

    @GET("sns/userinfo")
    fun getWXUserInfo(@Query("access_token") accessToken: String?, @Query("openid") openid: String?): Observable<WXUserInfo>

    @FormUrlEncoded
    @POST("user/login")
    fun login(@Field("unionid") unionid: String?, @Field("openid") openid: String?, @Field("nickname") nickname: String?,
              @Field("headimgurl") headimgurl: String?): Observable<BaseResponse<UserModel>>
}
