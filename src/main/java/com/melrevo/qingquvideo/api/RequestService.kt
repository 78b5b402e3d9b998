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
 * The app's backend. Lists paged by lastTimestamp take 0 for the first page and then the lastTimestamp of the last
 * video shown; calls marked "signed in" fail without the signed-in user's token.
 */
interface RequestService {

    companion object {
        private val service: RequestService by lazy { buildRetrofit(true).create(RequestService::class.java) }

        fun getInstance(): RequestService = service
    }

    /** Signed in: saves the nickname and avatar URL; data is the saved nickname. */
    @FormUrlEncoded
    @POST("user/update")
    fun updateUserInfo(@Field("nickName") nickName: String, @Field("avatarUrl") avatarUrl: String): Observable<BaseResponse<String>>

    /** Signed in: a temporary grant to upload one avatar to the object store. */
    @GET("oss/token")
    fun getOssTempToken(): Observable<BaseResponse<OssToken>>

    /** Signed in: the caller's favourite videos, last favourited first. */
    @GET("video/favorites")
    fun getFavoriteVideos(@Query("lastTimestamp") lastTimestamp: Long, @Query("pageSize") pageSize: Int): Observable<BaseResponse<MutableList<VideoBean>>>

    /** The recommend tags, each with its users. */
    @GET("user/recommendTags")
    fun getRecommendUserTags(): Observable<BaseResponse<MutableList<RecommendUserTagBean>>>

    /** The URL of a share cover image for the user's page. */
    @GET("user/shareCover")
    fun getUserMainShareMomentCover(@Query("uid") uid: Int): Observable<BaseResponse<String>>

    /** The header of a user's page. */
    @GET("user/homepageHead")
    fun getHomepagehead(@Query("uid") uid: Int): Observable<BaseResponse<UserMainHeaderBean>>

    /** A user's videos, most played first, paged by page number (from 1), videoId left out (0: none). */
    @GET("user/hotVideos")
    fun getUserHotVideos(@Query("pageSize") pageSize: Int, @Query("pageNum") pageNum: Int, @Query("uid") uid: Int,
                         @Query("videoId") videoId: Int, @Query("type") type: Int): Observable<BaseResponse<MutableList<VideoBean>>>

    /** A user's videos, newest first, paged by lastTimestamp, videoId left out (0 or -1: none). */
    @GET("user/latestVideos")
    fun getUserLatestVideos(@Query("pageSize") pageSize: Int, @Query("lastTimestamp") lastTimestamp: Long, @Query("uid") uid: Int,
                            @Query("videoId") videoId: Int, @Query("type") type: Int): Observable<BaseResponse<MutableList<VideoBean>>>

    /** Signed in: the caller's play records, last played first. */
    @GET("video/playRecords")
    fun getVideoPlayRecordList(@Query("pageSize") pageSize: Int, @Query("lastTimestamp") lastTimestamp: Long): Observable<BaseResponse<MutableList<VideoBean>>>

    /** One video; userId is its author's uid (-1: not known). */
    @GET("video/detail")
    fun getVideoBeanById(@Query("videoId") videoId: Int, @Query("userId") userId: Int): Observable<BaseResponse<VideoBean>>

    /** Videos whose title and users whose nickname contain the keyword. */
    @GET("search")
    fun searchKeyword(@Query("keyword") keyword: String): Observable<BaseResponse<SearchAllResultBean>>

    /** Signed in: favourites the video; data is its new favourite count. */
    @FormUrlEncoded
    @POST("video/favorite")
    fun favoriteVideo(@Field("videoId") videoId: Int): Observable<BaseResponse<Int>>

    /** Signed in: removes the video from the favourites; data is its new favourite count. */
    @FormUrlEncoded
    @POST("video/unfavorite")
    fun unFavoriteVideo(@Field("videoId") videoId: Int): Observable<BaseResponse<Int>>

    /** Signed in: follows the user; data is their new follower count. */
    @FormUrlEncoded
    @POST("user/follow")
    fun followUser(@Field("uid") uid: Int): Observable<BaseResponse<Int>>

    /** Signed in: unfollows the user; data is their new follower count. */
    @FormUrlEncoded
    @POST("user/unfollow")
    fun unFollowUser(@Field("uid") uid: Int): Observable<BaseResponse<Int>>

    /** Signed in: records that the caller played the video now; data is the record's timestamp. */
    @FormUrlEncoded
    @POST("video/playRecord")
    fun addVideoPlayRecord(@Field("videoId") videoId: Int): Observable<BaseResponse<Long>>

    /** Reports views of these videos (each counts one play); data is how many were counted. */
    @FormUrlEncoded
    @POST("video/browseReport")
    fun reportBrowseVideos(@Field("videoIds") videoIds: MutableList<Int>): Observable<BaseResponse<Int>>

    /** Reports the video for the reason; data is the report's id. */
    @FormUrlEncoded
    @POST("video/report")
    fun reportVideo(@Field("videoId") videoId: Int, @Field("reason") reason: String): Observable<BaseResponse<Int>>

    /** The report reasons, in groups. */
    @GET("report/reasons")
    fun getReportReasons(): Observable<BaseResponse<MutableList<ReportReasonGroup>>>

    /** The home feed, newest first, paged by lastTimestamp. */
    @GET("video/feed")
    fun getHomeVideos(@Query("pageSize") pageSize: Int, @Query("lastTimestamp") lastTimestamp: Long): Observable<BaseResponse<MutableList<VideoBean>>>

    /** Signed in: the users the caller follows, last followed first. */
    @GET("user/follows")
    fun getFollowUsers(): Observable<BaseResponse<MutableList<UserIdolVO>>>
}
