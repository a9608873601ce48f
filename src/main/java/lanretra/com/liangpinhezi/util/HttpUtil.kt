/*
 * Builds Volley GET, POST, PUT and DELETE requests that each carry a bearer Authorization header
 * taken from the current user's token, and adds them to the app-wide queue. Every success reaches
 * the caller as a String, with the JSON-bodied methods turning their parsed JSONObject back into
 * text. Results come back only through the optional listeners.
 */
package lanretra.com.liangpinhezi.util

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import lanretra.com.liangpinhezi.application.ModificationApp
import lanretra.com.liangpinhezi.singleton.UserBuffer
import org.json.JSONObject

class HttpUtil {

    companion object {
        fun getIdentify(url: String, success: Response.Listener<String>? = null, error: Response.ErrorListener? = null) {
            // The response body is handed over unparsed; if the success listener is null, the
            // response is dropped.
            val req = object : StringRequest(url.toRequestUrl(), Response.Listener {
                success?.onResponse(it)
            }, Response.ErrorListener {
                error?.onErrorResponse(it)
            }) {
                // Volley calls this when it sends the request, so the token is read at that point
                // rather than when the request is queued; with no user, the header reads "Bearer
                // null".
                override fun getHeaders(): MutableMap<String, String> {
                    val map = mutableMapOf<String, String>()
                    map.put("Authorization", "Bearer ${UserBuffer.instance.user?.token}")
                    return map
                }
            }
            ModificationApp.getInstance().addToRequestQueue(req)
        }

        fun postIdentify(url: String, params: JSONObject? = null, success: Response.Listener<String>? = null, error: Response.ErrorListener? = null, tags: String? = null) {
            // A null params becomes an empty JSONObject, so the POST body is at least "{}".
            val req = object : JsonObjectRequest(Request.Method.POST, url.toRequestUrl(), params ?: JSONObject(), Response.Listener {
                // The reply must parse as a JSON object; otherwise Volley passes a parse error to
                // the error listener instead.
                success?.onResponse(it.toString())
            }, Response.ErrorListener {
                error?.onErrorResponse(it)
            }) {
                override fun getHeaders(): MutableMap<String, String> {
                    val map = mutableMapOf<String, String>()
                    map.put("Authorization", "Bearer ${UserBuffer.instance.user?.token}")
                    return map
                }
            }
            // Only POST forwards a tag to the queue.
            ModificationApp.getInstance().addToRequestQueue(req, tags)
        }

        fun putIdentify(url: String, params: JSONObject? = null, success: Response.Listener<String>? = null, error: Response.ErrorListener? = null) {
            // The token is read now, so a PUT queued just before a logout still carries it.
            val token = UserBuffer.instance.user?.token
            // Unlike POST, a null params is passed through unchanged, so the request goes out with
            // no body.
            val req = object : JsonObjectRequest(Request.Method.PUT, url.toRequestUrl(), params, Response.Listener {
                success?.onResponse(it.toString())
            }, Response.ErrorListener {
                error?.onErrorResponse(it)
            }) {
                override fun getHeaders(): MutableMap<String, String> {
                    val map = mutableMapOf<String, String>()
                    map.put("Authorization", "Bearer $token")
                    return map
                }
            }
            ModificationApp.getInstance().addToRequestQueue(req)
        }

        fun deleteIdentify(url: String, params: JSONObject? = null, success: Response.Listener<String>? = null, error: Response.ErrorListener? = null) {
            // As in PUT, a null params sends no body, but the token is read at send time, as in
            // GET.
            val req = object : JsonObjectRequest(Request.Method.DELETE, url.toRequestUrl(), params, Response.Listener {
                success?.onResponse(it.toString())
            }, Response.ErrorListener {
                error?.onErrorResponse(it)
            }) {
                override fun getHeaders(): MutableMap<String, String> {
                    val map = mutableMapOf<String, String>()
                    map.put("Authorization", "Bearer ${UserBuffer.instance.user?.token}")
                    return map
                }
            }
            ModificationApp.getInstance().addToRequestQueue(req)
        }
    }
}
