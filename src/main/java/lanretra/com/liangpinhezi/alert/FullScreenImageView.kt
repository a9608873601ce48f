/*
 * Shows one image full screen in a dialog, with PhotoView zoom support, and closes on any tap. The
 * image comes either from a URL, loaded through Universal Image Loader with the disk-cache config,
 * or from a Bitmap passed in directly. The URL is stored in the arguments bundle and passed
 * through `toHttpImageUrl` when first read. The Bitmap is held only in a field. `onCreateDialog`
 * inflates the layout into `vi` first, because the lazy `image` lookup depends on it.
 */
package lanretra.com.liangpinhezi.alert

import android.app.Dialog
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.View
import android.widget.ImageView
import com.nostra13.universalimageloader.core.ImageLoader
import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.util.ImageLoaderConfig
import lanretra.com.liangpinhezi.util.toHttpImageUrl
import org.jetbrains.anko.bundleOf
import uk.co.senab.photoview.PhotoViewAttacher

class FullScreenImageView : DialogFragment() {
    companion object {
        fun newInstance(url : String) : FullScreenImageView{
            val fsiv = FullScreenImageView()
            fsiv.arguments = bundleOf(Pair("url", url))
            return fsiv
        }

        fun newInstance(bm : Bitmap) : FullScreenImageView{
            val fsiv = FullScreenImageView()
            // The bitmap is kept in a field, not in the arguments bundle.
            fsiv.bm = bm
            return fsiv
        }
    }

    private var bm : Bitmap? = null
    private var vi : View? = null
    /**
     * Null when there is no "url" argument, which sends `onCreateDialog` to the bitmap branch.
     */
    private val url : String? by lazy {
        arguments?.getString("url", null)?.toHttpImageUrl()
    }
    /**
     * Must not be read before `onCreateDialog` has set `vi`.
     */
    private val image : ImageView by lazy {
        vi!!.findViewById(R.id.full_image) as ImageView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        vi = activity.layoutInflater.inflate(R.layout.full_screen_image, null)
        // The URL takes precedence if both are present. With neither, the view stays empty.
        if (url != null) {
            ImageLoader.getInstance().displayImage(url, image, ImageLoaderConfig.diskCacheConfig)
        } else if (bm != null){
            image.setImageBitmap(bm)
        }
        image.adjustViewBounds = true
        val attacher = PhotoViewAttacher(image, true)
        // A tap on the photo or outside it both close the dialog.
        attacher.setOnPhotoTapListener(object : PhotoViewAttacher.OnPhotoTapListener{
            override fun onPhotoTap(view: View?, x: Float, y: Float) {
                this@FullScreenImageView.dismiss()
            }

            override fun onOutsidePhotoTap() {
                this@FullScreenImageView.dismiss()
            }
        })
        // Uses a black full-screen theme with no title, and a custom window animation.
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(vi)
        dialog.window.attributes.windowAnimations = R.style.DialogImageAnimation
        return dialog
    }
}
