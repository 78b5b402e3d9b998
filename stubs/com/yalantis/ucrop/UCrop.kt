// Stand-in for the uCrop library: UCropActivity crops the image without a crop screen and returns it by activity result.
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

class UCrop private constructor(private val intent: Intent) {

    fun withAspectRatio(x: Float, y: Float) = apply { intent.putExtra(EXTRA_ASPECT_RATIO, floatArrayOf(x, y)) }

    fun withMaxResultSize(width: Int, height: Int) = apply { intent.putExtra(EXTRA_MAX_SIZE, intArrayOf(width, height)) }

    fun withOptions(options: Options) = apply { intent.putExtras(options.bundle) }

    fun start(activity: Activity) {
        activity.startActivityForResult(intent.setClass(activity, UCropActivity::class.java), REQUEST_CROP)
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
        /**
         * Both codes differ from the library's (69 and 96), so compare results against these
         * constants rather than literal numbers.
         */
        const val REQUEST_CROP = 2001
        const val RESULT_ERROR = Activity.RESULT_FIRST_USER + 1
        internal const val EXTRA_INPUT_URI = "ucrop.InputUri"
        internal const val EXTRA_OUTPUT_URI = "ucrop.OutputUri"
        internal const val EXTRA_ERROR = "ucrop.Error"
        internal const val EXTRA_ASPECT_RATIO = "ucrop.AspectRatio"
        internal const val EXTRA_MAX_SIZE = "ucrop.MaxSize"

        @JvmStatic
        fun of(source: Uri?, destination: Uri) = UCrop(Intent().putExtra(EXTRA_INPUT_URI, source).putExtra(EXTRA_OUTPUT_URI, destination))

        @JvmStatic
        fun getOutput(result: Intent): Uri? = result.getParcelableExtra(EXTRA_OUTPUT_URI)

        @JvmStatic
        fun getError(result: Intent): Exception? = result.getSerializableExtra(EXTRA_ERROR) as? Exception
    }
}
