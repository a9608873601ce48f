/*
 * Shrinks images either by decoding a file with ever larger sample sizes until its pixel count
 * fits the square of a maximum width, or by scaling an existing bitmap so its longer side matches
 * a maximum. The async variants do the same work on an Anko background thread and pass the result
 * to the callback on the UI thread.
 */
package lanretra.com.liangpinhezi.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix

import org.jetbrains.anko.async
import org.jetbrains.anko.uiThread

object BitmapUtil {
    fun getSmallBitmapAsync(filepath: String, maxWidth: Float = 1000f, callback: (Bitmap?) -> Unit) {
        async() {
            val bitmap = getSmallBitmap(filepath, maxWidth)
            uiThread {
                callback.invoke(bitmap)
            }
        }
    }

    fun toTargetWidthAsync(bitmap: Bitmap, maxWidth: Float, callback: (Bitmap) -> Unit) {
        async() {
            val bm = toTargetWidth(bitmap, maxWidth)
            uiThread {
                callback(bm)
            }
        }
    }

    private val MaxSize = 600000

    // Tries increasing sample sizes until the decoded pixel count fits maxWidth * maxWidth (16 is the last resort)
    fun getSmallBitmap(filePath: String, maxWidth: Float = 1000f): Bitmap? {
        val options = BitmapFactory.Options()

        val arraySize = intArrayOf(1, 2, 4, 8, 16)
        for (i in arraySize) {
            options.inSampleSize = i
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(filePath, options)
            // Bounds decoding reports sampled dimensions, so 4000x3000 with maxWidth 1000 gives
            // 12M, then 3M, then 750x1000 at sample 4, which fits.
            if (options.outHeight * options.outWidth <= maxWidth * maxWidth || i == 16) {
                options.inJustDecodeBounds = false
                return BitmapFactory.decodeFile(filePath, options)
            }
        }
        return null
    }

    fun toTargetWidth(bitmap: Bitmap, maxWidth: Float): Bitmap {
        val width = bitmap.width.toFloat()
        val height = bitmap.height.toFloat()
        var bm = bitmap
        val matrix = Matrix()
        val max = Math.max(width, height)
        if (max > maxWidth) {
            // Example: 2000x1000 with maxWidth 1000 gives s 0.5, so the result is 1000x500.
            val s = maxWidth / max
            matrix.postScale(s, s)
            val newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width.toInt(), height.toInt(), matrix, true)
            // The input is recycled after scaling, so callers must use only the returned bitmap.
            bitmap.recycle()
            bm = newBitmap
        }
        return bm
    }

}
