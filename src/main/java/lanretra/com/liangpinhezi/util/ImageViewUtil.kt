/*
 * Builds an ImageView that fills its LinearLayout parent's width and takes the height that keeps
 * the image's aspect ratio. When a URL is given, it also starts an asynchronous load through the
 * shared image loader, using the disk-caching options.
 */
package lanretra.com.liangpinhezi.util

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import com.nostra13.universalimageloader.core.ImageLoader
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.windowManager
import org.jetbrains.anko.wrapContent

class ImageViewUtil {

    companion object {
        fun getImageViewFillWidth(context: Context, url: String? = null): ImageView {
            val image = ImageView(context)
            image.scaleType = ImageView.ScaleType.FIT_CENTER
            if(url != null) {
                ImageLoader.getInstance().displayImage(url.toHttpImageUrl(), image, ImageLoaderConfig.diskCacheConfig)
            }
            val params = LinearLayout.LayoutParams(matchParent, wrapContent)
            image.layoutParams = params
            image.adjustViewBounds = true
            image.maxWidth = context.windowManager.defaultDisplay.width
            // Height is capped at ten screen widths, which is 10800 pixels on a 1080-pixel-wide
            // display.
            image.maxHeight = context.windowManager.defaultDisplay.width * 10
            return image
        }
    }

}
