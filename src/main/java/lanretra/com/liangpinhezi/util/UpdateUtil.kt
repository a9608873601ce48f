/*
 * Asks the server whether a newer app version exists by sending the installed versionCode, then
 * parses the reply into AppUpdate. If an update exists, a prompt is shown: confirming opens a
 * download dialog for the returned url, and declining finishes the activity when the update is
 * forced. Otherwise the optional noUpdate callback runs.
 */
package lanretra.com.liangpinhezi.util

import android.support.v4.app.FragmentActivity
import com.android.volley.Response
import lanretra.com.liangpinhezi.alert.DownloadAppDialog
import lanretra.com.liangpinhezi.alert.UpdateAlertDialog
import lanretra.com.liangpinhezi.model.support.AppUpdate

class UpdateUtil private constructor() {
    fun updateAPP(
        activity: FragmentActivity,
        noUpdate: (() -> Unit)? = null
    ) {
        // The integer versionCode from the package info is what the server compares against.
        val code =
            activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
        val url = "https://www.app.example/api/updateApp?versionCode=$code"
        HttpUtil.getIdentify(url, Response.Listener<String> {
            JsonAsync.parseObject(it, AppUpdate::class.java) {
                // Here it is the parsed AppUpdate, which shadows the raw response string.
                if (!it.update) noUpdate?.invoke()
                else UpdateAlertDialog.newInstance("更新提示", it.description, "去更新", "下次把")
                    .setConfirmRunnable(Runnable {
                        DownloadAppDialog.newInstance(it.url).show(activity.supportFragmentManager, null)
                    })
                    .setCancelRunnable(Runnable {
                        // A forced update closes the activity when declined
                        if (it.force)
                            activity.finish()
                    })
                    .show(activity.supportFragmentManager, null)
            }
        })
    }

    companion object {
        /**
         * The private constructor makes this lazily created shared instance the only way to get
         * one.
         */
        val instance: UpdateUtil by lazy { UpdateUtil() }
    }
}
