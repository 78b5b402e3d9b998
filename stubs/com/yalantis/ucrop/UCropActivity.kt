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
import java.io.IOException

/**
 * Centre-crops the source image to the requested aspect ratio, scales it down to fit the maximum
 * size and writes it as PNG to the destination file.
 */
class UCropActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            val output = crop()
            setResult(RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output))
        } catch (e: Exception) {
            setResult(UCrop.RESULT_ERROR, Intent().putExtra(UCrop.EXTRA_ERROR, e))
        }
        finish()
    }

    private fun crop(): Uri {
        val source = intent.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI) ?: throw IOException("no image to crop")
        val output = intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI) ?: throw IOException("no output file")
        val image = contentResolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it) }
                ?: throw IOException("cannot read the image $source")
        val ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f)
        val ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f)
        var width = image.width
        var height = image.height
        if (ratioX > 0 && ratioY > 0) {
            if (width * ratioY > height * ratioX) width = (height * ratioX / ratioY).toInt() else height = (width * ratioY / ratioX).toInt()
        }
        val maxX = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0)
        val maxY = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0)
        var scale = 1f
        if (maxX > 0) scale = minOf(scale, maxX.toFloat() / width)
        if (maxY > 0) scale = minOf(scale, maxY.toFloat() / height)
        val matrix = Matrix().apply { setScale(scale, scale) }
        val cropped = Bitmap.createBitmap(image, (image.width - width) / 2, (image.height - height) / 2, width, height, matrix, true)
        val file = File(output.path ?: throw IOException("output is not a file: $output"))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { cropped.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return output
    }
}
