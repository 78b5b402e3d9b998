// Stand-in for the Matisse image picker: hands the choice to the system's own image picker.
package com.zhihu.matisse

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.zhihu.matisse.engine.impl.GlideEngine

class Matisse private constructor(internal val activity: Activity) {

    fun choose(mimeTypes: Set<MimeType>) = SelectionCreator(this, mimeTypes)

    companion object {
        @JvmStatic
        fun from(activity: Activity) = Matisse(activity)

        @JvmStatic
        fun obtainResult(data: Intent?): List<Uri> = listOfNotNull(data?.data)
    }
}

enum class MimeType(val mime: String) {
    JPEG("image/jpeg"), PNG("image/png"), BMP("image/bmp"), WEBP("image/webp");

    companion object {
        @JvmStatic
        fun of(vararg types: MimeType): Set<MimeType> = types.toSet()
    }
}

/** The system picker picks one image and draws its own grid: the picker-screen settings have nothing to act on. */
class SelectionCreator internal constructor(private val matisse: Matisse, private val mimeTypes: Set<MimeType>) {
    fun maxSelectable(count: Int) = this
    fun countable(countable: Boolean) = this
    fun theme(themeId: Int) = this
    fun gridExpectedSize(size: Int) = this
    fun restrictOrientation(orientation: Int) = this
    fun thumbnailScale(scale: Float) = this
    fun imageEngine(engine: GlideEngine) = this

    fun forResult(requestCode: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("image/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.map { it.mime }.toTypedArray())
        matisse.activity.startActivityForResult(intent, requestCode)
    }
}
