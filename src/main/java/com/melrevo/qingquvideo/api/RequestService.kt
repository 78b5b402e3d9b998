/*
 * Declares the backend endpoints as Retrofit calls, each returning an Observable of BaseResponse
 * that makes its HTTP request when subscribed. GET calls put their arguments in the query string,
 * and @FormUrlEncoded POST calls put them in a form body. All of them share one lazily built
 * Retrofit instance that adds the access token header.
 */
package com.melrevo.qingquvideo.api

import com.melrevo.qingquvideo.bean.OssToken
import com.melrevo.qingquvideo.bean.RecommendUserTagBean
import com.melrevo.qingquvideo.bean.ReportReasonGroup
import com.melrevo.qingquvideo.bean.SearchAllResultBean
import com.melrevo.qingquvideo.bean.UserIdolVO
import com.melrevo.qingquvideo.bean.UserMainHeaderBean
import com.melrevo.qingquvideo.bean.VideoBean
import com.melrevo.qingquvideo.http.BaseResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

/**
 * The app's backend. Lists paged by lastTimestamp take 0 for the first page, then the last video's lastTimestamp;
 * favourite/follow calls reply with the new count.
 */
interface RequestService {

    companion object {
        /**
         * Built on the first getInstance() call, then shared by every caller.
         */
        private val service: RequestService by lazy { buildRetrofit(true).create(RequestService::class.java) }

        fun getInstance(): RequestService = service
    }

    @FormUrlEncoded
    @POST("user/update")
    fun updateUserInfo(@Field("nickName") nickName: String, @Field("avatarUrl") avatarUrl: String): Observable<BaseResponse<String>>

    @GET("oss/token")
    fun getOssTempToken(): Observable<BaseResponse<OssToken>>

    @GET("video/favorites")
    fun getFavoriteVideos(@Query("lastTimestamp") lastTimestamp: Long, @Query("pageSize") pageSize: Int): Observable<BaseResponse<MutableList<VideoBean>>>

    @GET("user/recommendTags")
    fun getRecommendUserTags(): Observable<BaseResponse<MutableList<RecommendUserTagBean>>>

    @GET("user/shareCover")
    fun getUserMainShareMomentCover(@Query("uid") uid: Int): Observable<BaseResponse<String>>

    @GET("user/homepageHead")
    fun getHomepagehead(@Query("uid") uid: Int): Observable<BaseResponse<UserMainHeaderBean>>

    /** Most played first, paged by page number (from 1), videoId left out (0: none). */
    @GET("user/hotVideos")
    fun getUserHotVideos(@Query("pageSize") pageSize: Int, @Query("pageNum") pageNum: Int, @Query("uid") uid: Int,
                         @Query("videoId") videoId: Int, @Query("type") type: Int): Observable<BaseResponse<MutableList<VideoBean>>>

    @GET("user/latestVideos")
    fun getUserLatestVideos(@Query("pageSize") pageSize: Int, @Query("lastTimestamp") lastTimestamp: Long, @Query("uid") uid: Int,
                            @Query("videoId") videoId: Int, @Query("type") type: Int): Observable<BaseResponse<MutableList<VideoBean>>>

    @GET("video/playRecords")
    fun getVideoPlayRecordList(@Query("pageSize") pageSize: Int, @Query("lastTimestamp") lastTimestamp: Long): Observable<BaseResponse<MutableList<VideoBean>>>

    /** userId is the video author's uid (-1: not known). */
    @GET("video/detail")
    fun getVideoBeanById(@Query("videoId") videoId: Int, @Query("userId") userId: Int): Observable<BaseResponse<VideoBean>>

    @GET("search")
    fun searchKeyword(@Query("keyword") keyword: String): Observable<BaseResponse<SearchAllResultBean>>

    @FormUrlEncoded
    @POST("video/favorite")
    fun favoriteVideo(@Field("videoId") videoId: Int): Observable<BaseResponse<Int>>

    @FormUrlEncoded
    @POST("video/unfavorite")
    fun unFavoriteVideo(@Field("videoId") videoId: Int): Observable<BaseResponse<Int>>

    @FormUrlEncoded
    @POST("user/follow")
    fun followUser(@Field("uid") uid: Int): Observable<BaseResponse<Int>>

    @FormUrlEncoded
    @POST("user/unfollow")
    fun unFollowUser(@Field("uid") uid: Int): Observable<BaseResponse<Int>>

    @FormUrlEncoded
    @POST("video/playRecord")
    fun addVideoPlayRecord(@Field("videoId") videoId: Int): Observable<BaseResponse<Long>>

    @FormUrlEncoded
    @POST("video/browseReport")
    fun reportBrowseVideos(@Field("videoIds") videoIds: MutableList<Int>): Observable<BaseResponse<Int>>

    @FormUrlEncoded
    @POST("video/report")
    fun reportVideo(@Field("videoId") videoId: Int, @Field("reason") reason: String): Observable<BaseResponse<Int>>

    @GET("report/reasons")
    fun getReportReasons(): Observable<BaseResponse<MutableList<ReportReasonGroup>>>

    @GET("video/feed")
    fun getHomeVideos(@Query("pageSize") pageSize: Int, @Query("lastTimestamp") lastTimestamp: Long): Observable<BaseResponse<MutableList<VideoBean>>>

    @GET("user/follows")
    fun getFollowUsers(): Observable<BaseResponse<MutableList<UserIdolVO>>>
}
