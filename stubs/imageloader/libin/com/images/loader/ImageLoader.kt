// Stand-in for the image-loader library: builds the same request with Glide 4.
package imageloader.libin.com.images.loader

import android.content.Context
import android.support.annotation.DrawableRes
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class ImageLoader private constructor(private val context: Context) {
    private var options = RequestOptions()
    private var url: String? = null

    fun asCircle() = apply { options = options.circleCrop() }

    fun placeHolder(@DrawableRes resId: Int) = apply { options = options.placeholder(resId) }

    fun url(url: String?) = apply { this.url = url }

    fun into(imageView: ImageView) {
        Glide.with(context).load(url).apply(options).into(imageView)
    }

    companion object {
        @JvmStatic
        fun with(context: Context) = ImageLoader(context)
    }
}
