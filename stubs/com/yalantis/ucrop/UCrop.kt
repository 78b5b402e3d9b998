// Stand-in for the uCrop library: UCropActivity crops the image without a crop screen and returns it by activity result.
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

class UCrop private constructor(source: Uri?, destination: Uri) {
    private val extras = Bundle().apply {
        putParcelable(EXTRA_INPUT_URI, source)
        putParcelable(EXTRA_OUTPUT_URI, destination)
    }

    fun withAspectRatio(x: Float, y: Float) = apply {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x)
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y)
    }

    fun withMaxResultSize(width: Int, height: Int) = apply {
        extras.putInt(EXTRA_MAX_SIZE_X, width)
        extras.putInt(EXTRA_MAX_SIZE_Y, height)
    }

    fun withOptions(options: Options) = apply { extras.putAll(options.bundle) }

    fun start(activity: Activity) {
        activity.startActivityForResult(Intent(activity, UCropActivity::class.java).putExtras(extras), REQUEST_CROP)
    }

    /** Look of a crop screen; kept with the request, though this stand-in shows none. */
    class Options {
        internal val bundle = Bundle()
        fun setToolbarColor(color: Int) = bundle.putInt("toolbarColor", color)
        fun setStatusBarColor(color: Int) = bundle.putInt("statusBarColor", color)
        fun setToolbarWidgetColor(color: Int) = bundle.putInt("toolbarWidgetColor", color)
        fun setCircleDimmedLayer(circle: Boolean) = bundle.putBoolean("circleDimmedLayer", circle)
        fun setShowCropFrame(show: Boolean) = bundle.putBoolean("showCropFrame", show)
        fun setShowCropGrid(show: Boolean) = bundle.putBoolean("showCropGrid", show)
        fun setHideBottomControls(hide: Boolean) = bundle.putBoolean("hideBottomControls", hide)
    }

    companion object {
        const val REQUEST_CROP = 2001
        const val RESULT_ERROR = Activity.RESULT_FIRST_USER + 1
        internal const val EXTRA_INPUT_URI = "ucrop.InputUri"
        internal const val EXTRA_OUTPUT_URI = "ucrop.OutputUri"
        internal const val EXTRA_ERROR = "ucrop.Error"
        internal const val EXTRA_ASPECT_RATIO_X = "ucrop.AspectRatioX"
        internal const val EXTRA_ASPECT_RATIO_Y = "ucrop.AspectRatioY"
        internal const val EXTRA_MAX_SIZE_X = "ucrop.MaxSizeX"
        internal const val EXTRA_MAX_SIZE_Y = "ucrop.MaxSizeY"

        @JvmStatic
        fun of(source: Uri?, destination: Uri) = UCrop(source, destination)

        @JvmStatic
        fun getOutput(result: Intent): Uri? = result.getParcelableExtra(EXTRA_OUTPUT_URI)

        @JvmStatic
        fun getError(result: Intent): Exception? = result.getSerializableExtra(EXTRA_ERROR) as? Exception
    }
}
