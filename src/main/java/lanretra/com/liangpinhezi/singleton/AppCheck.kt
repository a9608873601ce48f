/*
 * Re-checks the saved login at most once per ten-minute window by logging in again with the stored
 * username and password. The login callback's argument goes through extractJsonError. If the
 * parsed object has "error" equal to 1, the user is logged out and shown a dialog whose confirm
 * action opens the login screen. previousCheckDate is the only state shared between calls.
 */
package lanretra.com.liangpinhezi.singleton

import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import com.android.volley.VolleyError
import lanretra.com.liangpinhezi.alert.CommonAlertDialog
import lanretra.com.liangpinhezi.util.startLogin
import org.json.JSONObject
import java.util.Date

object AppCheck {
    private var previousCheckDate: Date? = null

    /**
     * Reads the "message" object from the error response body, which may be sent
     * either as a JSON object or as a string holding JSON.
     */
    fun extractJsonError(err: VolleyError?): JSONObject? {
        // A null error, or one with no network response, yields null before any parsing.
        val res = err?.networkResponse ?: return null
        val json = try {
            JSONObject(String(res.data, Charsets.UTF_8))
        } catch (e: Exception) {
            return null
        }
        // The nested object form is tried first, then a string field parsed as JSON, and null if
        // neither works.
        return try {
            json.getJSONObject("message")
        } catch (e: Exception) {
            try {
                JSONObject(json.getString("message"))
            } catch (e1: Exception) {
                null
            }
        }
    }

    fun checkLoginStatus(ctx: FragmentActivity) {
        // Check at most once every ten minutes
        previousCheckDate?.apply {
            if (time + 10 * 60 * 1000 > Date().time)
                return
        }
        // The window restarts even when no credentials are stored. For example, with a check at
        // 12:00, a call at 12:05 returns early, and one at 12:10 proceeds, because the comparison
        // is strict.
        previousCheckDate = Date()
        val (username, password) = UserBuffer.instance.getUsernamePassword()
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password))
            return
        UserBuffer.instance.login(username, password) {
            try {
                // A null argument gives a null json, so nothing happens. A missing "error" field
                // throws before logout and is swallowed below.
                val json = extractJsonError(it)
                if (json != null && json.getInt("error") == 1) {
                    UserBuffer.instance.logout()
                    CommonAlertDialog.newInstance("温馨提示", json.getString("alert"), "去登陆", "知道了")
                            .setConfirmRunnable(Runnable { ctx.startLogin() })
                            .show(ctx.supportFragmentManager, null)
                }
            } catch (e: Exception) { }
        }
    }
}
