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

        /** The picked images of a result intent. */
        @JvmStatic
        fun obtainResult(data: Intent?): List<Uri> {
            data ?: return emptyList()
            val clip = data.clipData
            if (clip != null) return (0 until clip.itemCount).mapNotNull { clip.getItemAt(it).uri }
            return listOfNotNull(data.data)
        }
    }
}

enum class MimeType(val mime: String) {
    JPEG("image/jpeg"), PNG("image/png"), BMP("image/bmp"), WEBP("image/webp");

    companion object {
        @JvmStatic
        fun of(vararg types: MimeType): Set<MimeType> = types.toSet()
    }
}

class SelectionCreator internal constructor(private val matisse: Matisse, private val mimeTypes: Set<MimeType>) {
    private var maxSelectable = 1

    fun maxSelectable(count: Int) = apply { maxSelectable = count }

    // The system picker draws its own grid: these picker-screen settings have nothing to act on.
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
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1)
        matisse.activity.startActivityForResult(intent, requestCode)
    }
}
