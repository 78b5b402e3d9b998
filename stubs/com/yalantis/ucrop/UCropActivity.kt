// Stand-in for uCrop's crop screen: crops at once, with no UI, and finishes with the result.
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import java.io.File
import java.io.FileOutputStream

/** Centre-crops the source to the aspect ratio, scales it down to the maximum size, writes it as PNG. */
class UCropActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            setResult(RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, crop()))
        } catch (e: Exception) {
            setResult(UCrop.RESULT_ERROR, Intent().putExtra(UCrop.EXTRA_ERROR, e))
        }
        finish()
    }

    private fun crop(): Uri {
        val source = intent.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI)!!
        val output = intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        val image = contentResolver.openInputStream(source)!!.use { BitmapFactory.decodeStream(it) }!!
        val ratio = intent.getFloatArrayExtra(UCrop.EXTRA_ASPECT_RATIO)
        var width = image.width
        var height = image.height
        if (ratio != null) {
            if (width * ratio[1] > height * ratio[0]) width = (height * ratio[0] / ratio[1]).toInt() else height = (width * ratio[1] / ratio[0]).toInt()
        }
        val max = intent.getIntArrayExtra(UCrop.EXTRA_MAX_SIZE)
        val scale = if (max == null) 1f else minOf(1f, max[0].toFloat() / width, max[1].toFloat() / height)
        val matrix = Matrix().apply { setScale(scale, scale) }
        val cropped = Bitmap.createBitmap(image, (image.width - width) / 2, (image.height - height) / 2, width, height, matrix, true)
        // Always writes PNG to the output path, whatever its extension, where the library's
        // default compress format is JPEG.
        FileOutputStream(File(output.path!!)).use { cropped.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return output
    }
}
