package lanretra.com.liangpinhezi.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import org.jetbrains.anko.toast

object TakePhotoUtil {

    /**
     * The result is true when permission is granted; otherwise a request with code 0 is made (after
     * the rationale, when one should be shown) and false returned.
     */
    fun requestCameraPermission(context: Activity): Boolean {
        var can = true
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.CAMERA)) {
                context.toast("拍照需要使用相机的权限")
            }
            can = false
            ActivityCompat.requestPermissions(context, arrayOf(Manifest.permission.CAMERA), 0)
        }
        return can

    }
}
