/*
 * Groups video and user actions that belong to no single screen, all tracked by the shared
 * top-level rxManager. Viewed videos are queued in BrowseVideoTable with status 0.
 * reportUnReportVideos sends them and marks them 1 on success or 2 on failure;
 * deleteReportedVideos clears the 1 rows, and resetReportFailVideoStatus returns the 2 rows to 0
 * for the next send. Favourite, follow and report calls go through request, which toasts failures
 * and posts an EventBus event only on success. The rest shares videos or users as WeChat web
 * pages, saves an image to Pictures, and runs the more-options and report menus.
 */
package com.melrevo.qingquvideo.common

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.support.v4.app.FragmentActivity
import com.brimetra.weatherapp.extensions.parseList
import com.melrevo.base.view.BottomOptionsMenu
import com.melrevo.base.view.Option
import com.melrevo.qingquvideo.R
import com.melrevo.qingquvideo.api.RequestService
import com.melrevo.qingquvideo.bean.UserMainHeaderBean
import com.melrevo.qingquvideo.bean.VideoBean
import com.melrevo.qingquvideo.common.sqlite.BrowseVideoTable
import com.melrevo.qingquvideo.common.sqlite.database
import com.melrevo.qingquvideo.event.user.FollowUserEvent
import com.melrevo.qingquvideo.event.video.VideoFavoriteEvent
import com.melrevo.qingquvideo.http.BaseResponse
import com.melrevo.qingquvideo.http.BaseResponseSubscriber
import com.melrevo.qingquvideo.util.ToastUtil
import com.melrevo.qingquvideo.view.WaitDialog
import com.melrevo.qingquvideo.view.popwindow.ReportBottomMenu
import com.melrevo.qingquvideo.view.popwindow.ReportInputDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.select
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.File
import java.io.IOException

/** A viewed video waiting in BrowseVideoTable to be reported to the server. */
data class BrowseVideo(val videoId: Int)

/**
 * A row starts at 0 and becomes 1 or 2 once a report call answers. 2 goes back to 0 through the
 * reset, and 1 rows are deleted.
 */
private const val STATUS_NOT_REPORTED = 0
private const val STATUS_REPORTED = 1
private const val STATUS_REPORT_FAILED = 2

/** The report reason that asks the user to write their own. */
private const val REPORT_REASON_OTHER = "其他"

/**
 * Each view becomes its own row, so a video viewed twice is queued and sent twice.
 */
fun addVideo2Report(ctx: Context, videos: List<BrowseVideo>) {
    ctx.database.use {
        videos.forEach {
            insert(BrowseVideoTable.TABLE_NAME, BrowseVideoTable.VIDEO_ID to it.videoId,
                    BrowseVideoTable.REPORT_STATUS to STATUS_NOT_REPORTED)
        }
    }
}

/** Sends every not-reported view to the server; the rows become reported on success, failed otherwise. */
fun reportUnReportVideos(ctx: Context) {
    // The casts assume SQLite hands both integer columns back as Long. Each row maps to a pair of
    // row id and video id.
    val rows = ctx.database.use {
        select(BrowseVideoTable.TABLE_NAME, BrowseVideoTable.ID, BrowseVideoTable.VIDEO_ID)
                .whereSimple("${BrowseVideoTable.REPORT_STATUS} = ?", STATUS_NOT_REPORTED.toString())
                .parseList { it[BrowseVideoTable.ID] as Long to (it[BrowseVideoTable.VIDEO_ID] as Long).toInt() }
    }
    // With nothing queued, no request is made and no status changes.
    if (rows.isEmpty()) return
    // the rows sent: not reported, up to the last id read
    val sent = arrayOf(rows.maxOf { it.first }.toString(), STATUS_NOT_REPORTED.toString())
    // Example: read ids 3, 5 and 9 give args ["9", "0"], so the update touches status-0 rows with
    // id at most 9. A row queued during the request keeps status 0 if its id is above 9.
    val where = "${BrowseVideoTable.ID} <= ? AND ${BrowseVideoTable.REPORT_STATUS} = ?"
    // Sends one video id per row read, in read order, with duplicates kept.
    rxManager.add(RequestService.getInstance().reportBrowseVideos(rows.map { it.second }.toMutableList())
            .subscribe(object : BaseResponseSubscriber<Int>() {
                // Code 200 marks the rows reported, whatever the returned number is.
                override fun responseOnNext(data: Int?) = setReportStatus(ctx, STATUS_REPORTED, where, sent)

                // A network error or a non-200 code reaches here. The superclass logs it, then the
                // rows become 2 and later reports skip them until the reset.
                override fun responseOnError(message: String?) {
                    super.responseOnError(message)
                    setReportStatus(ctx, STATUS_REPORT_FAILED, where, sent)
                }
            }))
}

/**
 * where and args must match in the number of ? placeholders. Both report outcomes and the reset
 * use this.
 */
private fun setReportStatus(ctx: Context, status: Int, where: String, args: Array<String>) {
    ctx.database.use {
        update(BrowseVideoTable.TABLE_NAME, ContentValues().apply { put(BrowseVideoTable.REPORT_STATUS, status) }, where, args)
    }
}

/**
 * Only rows the server accepted are removed. Queued and failed rows stay.
 */
fun deleteReportedVideos(ctx: Context) {
    ctx.database.use {
        delete(BrowseVideoTable.TABLE_NAME, "${BrowseVideoTable.REPORT_STATUS} = ?", arrayOf(STATUS_REPORTED.toString()))
    }
}

/** Failed rows become not reported again, to be sent with the next report. */
fun resetReportFailVideoStatus(ctx: Context) = setReportStatus(ctx, STATUS_NOT_REPORTED,
        "${BrowseVideoTable.REPORT_STATUS} = ?", arrayOf(STATUS_REPORT_FAILED.toString()))

/** A server call: onSuccess gets the data, a failure is toasted. */
private fun <T> request(call: Observable<BaseResponse<T>>, onSuccess: (T?) -> Unit) {
    // Added to the shared rxManager rather than a screen's own, so leaving a screen does not
    // cancel the call.
    rxManager.add(call.subscribe(object : BaseResponseSubscriber<T>() {
        override fun responseOnNext(data: T?) = onSuccess(data)

        // The superclass logs the failure. The toast shows the server's message, or the fixed
        // network message on a transport error.
        override fun responseOnError(message: String?) {
            super.responseOnError(message)
            ToastUtil.showToast(message)
        }
    }))
}

fun addVideoPlayRecord(videoId: Int) {
    // Nothing is sent when signed out, and success needs no follow-up.
    if (isLogin()) request(RequestService.getInstance().addVideoPlayRecord(videoId)) { }
}

/**
 * Type 1 is posted only after the server accepts, so listeners never show a favourite that failed.
 */
fun favoriteVideo(videoId: Int, bean: VideoBean) = request(RequestService.getInstance().favoriteVideo(videoId)) {
    EventBus.getDefault().post(VideoFavoriteEvent(1, videoId, bean))
}

/**
 * Type 2 marks removal, again only after success.
 */
fun unFavoriteVideo(videoId: Int, bean: VideoBean) = request(RequestService.getInstance().unFavoriteVideo(videoId)) {
    EventBus.getDefault().post(VideoFavoriteEvent(2, videoId, bean))
}

/**
 * On success, FollowFragment reloads its list on this event and HomeFragment updates matching rows
 * in place.
 */
fun followUser(uid: Int) = request(RequestService.getInstance().followUser(uid)) {
    EventBus.getDefault().post(FollowUserEvent(1, uid))
}

fun unFollowUser(uid: Int) = request(RequestService.getInstance().unFollowUser(uid)) {
    EventBus.getDefault().post(FollowUserEvent(2, uid))
}

/** Sends a web page to WeChat: scene is the chat (session) or Moments (timeline). */
private fun shareWebPage(activity: Activity, path: String, title: String?, description: String?, scene: Int) {
    // Without the WeChat app, nothing is sent and only a toast appears.
    if (!sWxApi.isWXAppInstalled) {
        ToastUtil.showToast("您还未安装微信客户端！")
        return
    }
    // The path has no leading slash, so the api_base_url string must end with one for
    // "share/video/42" to join cleanly.
    val message = WXMediaMessage(WXWebpageObject(activity.getString(R.string.api_base_url) + path))
    message.title = title
    message.description = description
    val req = SendMessageToWX.Req()
    // The current millisecond time tags each request with a distinct transaction string.
    req.transaction = "webpage" + System.currentTimeMillis()
    req.message = message
    req.scene = scene
    sWxApi.sendReq(req)
}

/**
 * A video with no creator gets the description "的视频".
 */
private fun shareVideo(bean: VideoBean, activity: Activity, scene: Int) =
        shareWebPage(activity, "share/video/${bean.id}", bean.title, "${bean.user?.nickName ?: ""}的视频", scene)

private fun shareUser(bean: UserMainHeaderBean, activity: Activity, scene: Int) =
        shareWebPage(activity, "share/user/${bean.uid}", "${bean.nickName}的主页", "${bean.videos}个视频", scene)

fun shareVideo2Wechat(bean: VideoBean, activity: Activity) = shareVideo(bean, activity, SendMessageToWX.Req.WXSceneSession)

fun shareVideo2Moment(bean: VideoBean, activity: Activity) = shareVideo(bean, activity, SendMessageToWX.Req.WXSceneTimeline)

fun shareUser2Wechat(bean: UserMainHeaderBean, activity: Activity) = shareUser(bean, activity, SendMessageToWX.Req.WXSceneSession)

fun shareUser2Moment(bean: UserMainHeaderBean, activity: Activity) = shareUser(bean, activity, SendMessageToWX.Req.WXSceneTimeline)

/** Downloads the image into Pictures, then closes waitDialog. */
fun saveShareImage(activity: FragmentActivity, url: String?, waitDialog: WaitDialog) {
    // On API 29 and above, the download starts without asking for WRITE_EXTERNAL_STORAGE.
    if (Build.VERSION.SDK_INT >= 29) {
        downloadImage(activity, url, waitDialog)
        return
    }
    // Below API 29, the download waits for the runtime grant. A denial still dismisses the wait
    // dialog, so it closes on every path.
    RxPermissions(activity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe { granted ->
        if (granted) {
            downloadImage(activity, url, waitDialog)
        } else {
            waitDialog.dismiss()
            ToastUtil.showToast(activity.getString(R.string.permission_request_denied))
        }
    }
}

private fun downloadImage(activity: Activity, url: String?, waitDialog: WaitDialog) {
    // Runs on the io scheduler. A null url, a non-2xx status or a write error goes to the error
    // branch, which closes the dialog and toasts.
    rxManager.add(Observable.fromCallable {
        OkHttpClient().newCall(Request.Builder().url(url!!).build()).execute().use {
            if (!it.isSuccessful) throw IOException("HTTP ${it.code()}")
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            dir.mkdirs()
            // A millisecond timestamp in the name gives each save a new file.
            val file = File(dir, "qingqu_${System.currentTimeMillis()}.jpg")
            file.outputStream().use { out -> it.body()!!.byteStream().copyTo(out) }
            file
        }
    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ file ->
        waitDialog.dismiss()
        // Asks the media scanner to index the new file so gallery apps can see it.
        MediaScannerConnection.scanFile(activity, arrayOf(file.path), null, null)
        ToastUtil.showToast("图片已保存到 ${file.path}")
    }, {
        waitDialog.dismiss()
        ToastUtil.showToast("保存图片失败")
    }))
}

/**
 * Report is the else branch, so any option other than the two shares opens the report menu.
 */
fun videoMoreOption(activity: Activity, bean: VideoBean) = BottomOptionsMenu.showOptions(activity, { option ->
    when (option) {
        Option.ShARE_WECHAT -> shareVideo2Wechat(bean, activity)
        Option.ShARE_MONENTS -> shareVideo2Moment(bean, activity)
        else -> showReportMenu(activity, bean.id)
    }
}, Option.ShARE_WECHAT, Option.ShARE_MONENTS, Option.REPORT)

/** Lists the server's report reasons; a chosen one is sent as a report of the video, "other" asks for a text. */
private fun showReportMenu(activity: Activity, videoId: Int) = request(RequestService.getInstance().getReportReasons()) { groups ->
    if (!activity.isFinishing) {
        // A null reply shows an empty menu. The menu opens only while the activity isn't
        // finishing, because the reply can arrive after it closes.
        ReportBottomMenu(activity, groups ?: mutableListOf()) { view, menu ->
            menu.dismiss()
            // Each reason row carries its text as the view tag, and it must be a String.
            val reason = view.tag as String
            // Only an exact match with "其他" opens the text dialog. The text the user types there
            // is sent as the reason.
            if (reason == REPORT_REASON_OTHER) {
                ReportInputDialog(activity) { reportVideo(videoId, it) }.show()
            } else {
                reportVideo(videoId, reason)
            }
        }.show()
    }
}

/**
 * Success only toasts. request already toasts failures.
 */
private fun reportVideo(videoId: Int, reason: String) = request(RequestService.getInstance().reportVideo(videoId, reason)) {
    ToastUtil.showToast("举报成功")
}
