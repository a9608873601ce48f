/*
 * For a logged-in user, posts the caller's key map with the user's id added. If the reply carries
 * an "_id", it opens a web-view dialog for that id on the given activity.
 */
package lanretra.com.liangpinhezi.singleton

import android.support.v4.app.FragmentActivity
import com.android.volley.Response
import lanretra.com.liangpinhezi.bonus.CommonDialogWebView
import lanretra.com.liangpinhezi.util.HttpUtil
import lanretra.com.liangpinhezi.util.safeString
import lanretra.com.liangpinhezi.util.toSafeJSONObject
import org.json.JSONObject
import java.lang.ref.WeakReference

object ProfitUtil {

    fun requestProfit(context: WeakReference<FragmentActivity>, key: MutableMap<String, String>) {
        // When no user is logged in, the method does nothing and makes no request.
        if (UserBuffer.instance.userLogin()) {
            // Writes into the caller's map, so the "user" entry stays in it after this call.
            key.put("user", UserBuffer.instance.user!!._id)
            // The request body has the shape {"key": {...map entries...}}.
            val json = JSONObject().apply { put("key", JSONObject(key)) }

            HttpUtil.postIdentify("api/requestHasProfit", json,
                    Response.Listener {
                        // The activity may be gone by the time the reply arrives. In that case no
                        // dialog is shown.
                        if (context.get() != null) {
                            it.toSafeJSONObject()?.safeString("_id")?.let {
                                CommonDialogWebView.newInstance("api/renderProfitPage?id=" + it)
                                        .show(context.get()!!.supportFragmentManager, null)
                            }
                        }
                    })
        }
    }
}
