package lanretra.com.liangpinhezi.util

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

// Lowers the JPEG quality step by step until the result fits in 30 KB; empty if it never does.
fun Bitmap.toWechatLimitStream(): ByteArray {
    // Tries qualities 100, 90, …, 0, stopping at the first that fits, so at most eleven encodes.
    for(i in (100 downTo 0).step(10)) {
        val baos = ByteArrayOutputStream()
        this.compress(Bitmap.CompressFormat.JPEG, i, baos)
        val bs = baos.toByteArray()
        // Limit is 30 × 1024 = 30720 bytes.
        if(bs.size <= 30 * 1024) {
            return bs
        }
    }
    return ByteArray(0)
}
