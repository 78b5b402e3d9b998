/*
 * Lets the logged-in user change nickname and avatar. An avatar goes through a chain of callbacks:
 * storage permission, Matisse picks one image, onActivityResult hands it to UCrop for a square
 * crop into a cache file, the crop result triggers a request for temporary OSS credentials, and
 * realUpload puts the file into OSS and stores its URL in newAvatarUrl. Saving sends the nickname
 * and avatar to the server and, on success, updates the shared user object, persists it, posts
 * UserInfoUpdateEvent and closes. newAvatarUrl and the nickname field together decide whether
 * saving is allowed.
 */
package com.melrevo.qingquvideo.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.View
import android.widget.Toast
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.shuyu.gsyvideoplayer.utils.Debuger
import com.tbruyelle.rxpermissions2.RxPermissions
import com.melrevo.base.util.KeyBoardUtils
import com.melrevo.qingquvideo.R
import com.melrevo.qingquvideo.api.RequestService
import com.melrevo.qingquvideo.base.BaseActivity
import com.melrevo.qingquvideo.bean.OssToken
import com.melrevo.qingquvideo.common.currentUser
import com.melrevo.qingquvideo.database.dao.UserDao
import com.melrevo.qingquvideo.database.model.UserModel
import com.melrevo.qingquvideo.event.user.UserInfoUpdateEvent
import com.melrevo.qingquvideo.http.BaseResponseSubscriber
import com.melrevo.qingquvideo.util.TextWatcherAdapter
import com.melrevo.qingquvideo.view.NavigationTitleBar
import com.yalantis.ucrop.UCrop
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import imageloader.libin.com.images.loader.ImageLoader
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import kotlinx.android.synthetic.main.activity_edit_user_info.*
import org.greenrobot.eventbus.EventBus


//相册选取图片标识码
const val ALBUM_REQUEST_CODE = 1001

//昵称的最大长度
const val MAX_NICK_LENGTH = 20

class EditUserInfoActivity : BaseActivity() {
    /**
     * Points at the same UserModel instance as the global currentUser, so the edits made after a
     * successful save change that user too.
     */
    private var currentUserModel: UserModel? = null
    /**
     * Empty until an avatar upload succeeds; then it holds the uploaded file's URL and marks the
     * avatar as changed.
     */
    internal var newAvatarUrl = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_user_info
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentUserModel = currentUser
        // Without a user there is nothing to edit, so the screen closes and returns before any
        // view is wired.
        if (currentUser == null) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // Hides the soft keyboard tied to the nickname field, then leaves without saving.
        edit_navigation_bar.setBackClickListener(View.OnClickListener {
            KeyBoardUtils.closeKeybord(edit_nickname_input, this@EditUserInfoActivity)
            finish()
        })
        edit_navigation_bar.setRightTextClickListener(View.OnClickListener { save() })

        loadAvatar(currentUserModel?.avatarUrl)
        edit_user_avatar.setOnClickListener { enterAlbum() }

        edit_nickname_input.text = SpannableStringBuilder(currentUserModel?.nickName?:"")
        // Puts the cursor after the stored nickname so typing appends to it.
        edit_nickname_input.setSelection(edit_nickname_input.text.length)
        setNicknameLengthText()
        // The stored nickname is set before this filter is installed, so a longer stored name is
        // shown in full.
        edit_nickname_input.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(MAX_NICK_LENGTH))

        // Each edit refreshes the length counter and the save colour.
        edit_nickname_input.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                setNicknameLengthText()
                setSaveText()
            }
        })
        // Starts grey: with the stored nickname unchanged and no upload yet, saving is not
        // allowed.
        setSaveText()
    }

    /**
     * Only colours the save text green or grey; a click is checked again inside save.
     */
    fun setSaveText() {
        if (isSaveEnable()) {
            edit_navigation_bar.rightTextView.setTextColor(ContextCompat.getColor(this, R.color.green))
        } else {
            edit_navigation_bar.rightTextView.setTextColor(ContextCompat.getColor(this, R.color.c_999999))
        }
    }

    /**
     * Saving needs a non-empty nickname plus either an uploaded avatar or a changed name. For a
     * stored name Tom: typing Tom with no upload gives false, Tom after an upload gives true, Tim
     * gives true, and an empty field gives false.
     */
    private fun isSaveEnable(): Boolean {
        return edit_nickname_input.text.toString().isNotEmpty()
                && (newAvatarUrl.isNotEmpty() || edit_nickname_input.text.toString() != (currentUserModel?.nickName ?: ""))
    }

    private fun save() {
        if (isSaveEnable()) {
            // Without a new upload the stored avatar URL is sent again, or an empty string when
            // there is none.
            val avatar = if (newAvatarUrl.isEmpty()) currentUserModel?.avatarUrl?:"" else newAvatarUrl
            mRxManager.add(RequestService.getInstance()
                    .updateUserInfo(edit_nickname_input.text.toString(), avatar)
                    .subscribe(object : BaseResponseSubscriber<String>() {
                        // Local state changes only after the server accepts the update: first the
                        // shared model, then the stored copy, then the event for other screens.
                        override fun responseOnNext(t: String?) {
                            currentUserModel?.avatarUrl = avatar
                            currentUserModel?.nickName = edit_nickname_input.text.toString()
                            UserDao.updateCurrentUser(currentUserModel)
                            EventBus.getDefault().post(UserInfoUpdateEvent())
                            Toast.makeText(this@EditUserInfoActivity, "保存成功！", Toast.LENGTH_SHORT).show()
                            finish()
                        }

                        override fun responseOnError(message: String?) {
                            super.responseOnError(message)
                            // Shows the server's message; a null message appears as the text null
                            // through string interpolation.
                            Toast.makeText(this@EditUserInfoActivity, "$message", Toast.LENGTH_SHORT).show()
                        }
                    }))

        }
    }

    /**
     * Draws the URL as a circle in the avatar view, with the default person picture as
     * placeholder.
     */
    fun loadAvatar(avatarUrl: String?) {
        ImageLoader.with(this)
                .asCircle()
                .placeHolder(R.mipmap.pic_personage)
                .url(avatarUrl)
                .into(edit_user_avatar)
    }

    private fun setNicknameLengthText() {
        // For example a six-character name shows 6/20.
        edit_nickname_length_text.text = "${edit_nickname_input.text.length}/$MAX_NICK_LENGTH"
    }

    /**
     * Asks for external storage write permission and, if granted, opens Matisse for exactly one
     * JPEG, PNG, BMP or WEBP image, whose result returns under ALBUM_REQUEST_CODE; a refusal only
     * shows a toast.
     */
    private fun enterAlbum() {
        val rxPermissions = RxPermissions(this)
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(object : Observer<Boolean> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(granted: Boolean) {
                        if (granted) {
                            Matisse.from(this@EditUserInfoActivity)
                                    .choose(
                                            MimeType.of(
                                                    MimeType.JPEG,
                                                    MimeType.PNG,
                                                    MimeType.BMP,
                                                    MimeType.WEBP))
                                    .countable(true)
                                    .maxSelectable(1)
                                    .theme(R.style.Matisse_Dracula)
                                    .gridExpectedSize(
                                            resources
                                                    .getDimensionPixelSize(R.dimen.grid_expected_size))
                                    .restrictOrientation(
                                            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                    .thumbnailScale(0.85f)
                                    .imageEngine(GlideEngine())
                                    .forResult(ALBUM_REQUEST_CODE)
                        } else {
                            Toast.makeText(
                                    this@EditUserInfoActivity,
                                    R.string.permission_request_denied,
                                    Toast.LENGTH_LONG)
                                    .show()
                        }
                    }

                    override fun onError(e: Throwable) {}

                    override fun onComplete() {}
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than OK are ignored except a crop error, which is only printed; cancelling
        // the picker or the cropper therefore changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                ALBUM_REQUEST_CODE -> {
                    val result = Matisse.obtainResult(data)
                    if (result.isNotEmpty()) {
                        // Only the first picked image is used; maxSelectable(1) allows no more.
                        startCrop(result[0])
                    }
                }
                // UCrop.REQUEST_CROP arrives because startCrop starts UCrop from this activity;
                // the cropped file's path goes on to upload.
                UCrop.REQUEST_CROP -> if (data != null) {
                    val cropResultUri = UCrop.getOutput(data)
                    Debuger.printfError("crop $cropResultUri")
                    startUpload(cropResultUri?.path)
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            if (data != null) {
                val cropError = UCrop.getError(data)
                if (cropError != null) {
                    cropError.printStackTrace()
                }
            }
        }
    }

    private fun startUpload(path: String?) {
        // A missing or empty path stops here with a retry toast, before any network call.
        if (path == null || path.isEmpty()) {
            Toast.makeText(this@EditUserInfoActivity, "操作失败，请重试～", Toast.LENGTH_SHORT).show()
        } else {
            // The loading dialog stays up through the token request and the upload, and is hidden
            // in realUpload's callbacks.
            showLoadingDialog(true)
            mRxManager.add(RequestService.getInstance().getOssTempToken()
                    .subscribe(object : BaseResponseSubscriber<OssToken>() {
                        override fun responseOnNext(t: OssToken) {
                            // The OSS token supplies bucket, object key, domain and credentials
                            // for this one upload.
                            realUpload(t, path)
                        }
                    }))
        }
    }

    private fun startCrop(originalPath: Uri?) {
        val options = UCrop.Options()
        options.setToolbarColor(ContextCompat.getColor(this, R.color.bar_grey))
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.bar_grey))
        options.setToolbarWidgetColor(ContextCompat.getColor(this, android.R.color.white))
        options.setCircleDimmedLayer(false)
        options.setShowCropFrame(true)
        options.setShowCropGrid(true)
        options.setHideBottomControls(true)

        // The output file is named by the current time in milliseconds, so each crop writes a new
        // PNG in the cache directory.
        UCrop.of(originalPath,
                Uri.fromFile(File(getDiskCacheDir(this), "${System.currentTimeMillis()}.png")))
                .withAspectRatio(1.0f, 1.0f)// 裁剪宽高比
                .withMaxResultSize(1000, 1000)// 自定义分辨率
                .withOptions(options)
                .start(this)
    }

    private fun realUpload(ossToken: OssToken, upload_file_path: String) {
        // Uploads the local file to the token's bucket under its object key.
        val put = PutObjectRequest(ossToken.bucketName, ossToken.objectKey, upload_file_path)
        val oss = getOssClient(ossToken)
        // The SDK calls back asynchronously, so field and view changes inside the callbacks are
        // posted with runOnUiThread.
        oss.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                Debuger.printfError("${ossToken.uploadDomain}${ossToken.objectKey}")
                showLoadingDialog(false)
                runOnUiThread {
                    // The URL is the upload domain joined directly to the object key: domain d/
                    // and key a.png give d/a.png; setSaveText then turns the save text green if
                    // the nickname is not empty.
                    newAvatarUrl = "${ossToken.uploadDomain}${ossToken.objectKey}"
                    loadAvatar(newAvatarUrl)

                    Toast.makeText(this@EditUserInfoActivity, "上传头像成功", Toast.LENGTH_SHORT).show()
                    setSaveText()
                }
            }

            override fun onFailure(request: PutObjectRequest, clientExcepion: ClientException?, serviceException: ServiceException?) {
                showLoadingDialog(false)
                runOnUiThread { Toast.makeText(this@EditUserInfoActivity, "上传失败", Toast.LENGTH_SHORT).show() }
                // Either exception may be null, depending on whether the failure was local or
                // reported by the service.
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace()
                }
                if (serviceException != null) {
                    Log.e("ErrorCode", serviceException.errorCode)
                    Log.e("RequestId", serviceException.requestId)
                    Log.e("HostId", serviceException.hostId)
                    Log.e("RawMessage", serviceException.rawMessage)
                }
            }
        })
    }

    /**
     * Builds an OSS client whose credential provider turns the server's temporary key, secret,
     * security token and expiration into a federation token, returning null if that construction
     * throws.
     */
    fun getOssClient(ossToken: OssToken): OSSClient {
        val credetialProvider = object : OSSFederationCredentialProvider() {
            override fun getFederationToken(): OSSFederationToken? {
                var token: OSSFederationToken? = null
                try {
                    token = OSSFederationToken(ossToken.accessKeyId,
                            ossToken.accessKeySecret,
                            ossToken.securityToken,
                            ossToken.expiration)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return token
            }
        }

        val conf = ClientConfiguration()
        conf.connectionTimeout = 30 * 1000 // 连接超时
        conf.socketTimeout = 30 * 1000 // socket超时
        conf.maxConcurrentRequest = 5 // 最大并发请求数
        conf.maxErrorRetry = 2 // 失败后最大重试次数

        return OSSClient(this, ossToken.endPoint, credetialProvider, conf)
    }

    /**
     * Chooses the external cache directory when external storage is mounted or cannot be removed,
     * otherwise the internal cache directory.
     */
    fun getDiskCacheDir(context: Context): String {
        val cachePath: String
        if (android.os.Environment.MEDIA_MOUNTED == android.os.Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
            cachePath = context.externalCacheDir!!.path
        } else {
            cachePath = context.cacheDir.path
        }
        return cachePath
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hides the keyboard again when the screen closes by a path other than the back button,
        // such as after a save.
        KeyBoardUtils.closeKeybord(edit_nickname_input, this)
    }
}
