package lanretra.com.liangpinhezi.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

object TakePhotoUtil {

    /**
     * The result is true when permission is granted or a rationale should be shown; otherwise a
     * request with code 0 is made and false returned.
     */
    fun requestCameraPermission(context: Activity): Boolean {
        var can = true
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.CAMERA)) {

            } else {
                can = false
                ActivityCompat.requestPermissions(context, arrayOf(Manifest.permission.CAMERA), 0)

            }
        }
        return can

    }
}
