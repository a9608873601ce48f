/*
 * Wraps the org.json getters and parsers so that a missing key, an out-of-range index, a wrong
 * type or malformed text gives null instead of an exception. Callers check the nullable result
 * rather than catching errors themselves.
 */
package lanretra.com.liangpinhezi.util

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

fun JSONObject.safeBoolean(key: String): Boolean? {
    return try {
        getBoolean(key)
    } catch (e:Exception) {
        null
    }
}

fun JSONObject.safeInt(key: String): Int? {
    return try {
        getInt(key)
    } catch (e:Exception) {
        null
    }
}

fun JSONObject.safeString(key: String): String? {
    return try {
        getString(key)
    } catch (e:Exception) {
        null
    }
}


fun JSONObject.safeJSONObject(key: String): JSONObject? {
    return try {
        getJSONObject(key)
    } catch (e:Exception) {
        null
    }
}

fun JSONObject.safeJSONArray(key: String): JSONArray? {
    return try {
        getJSONArray(key)
    } catch (e:Exception) {
        null
    }
}

fun String.toSafeJSONObject(): JSONObject? {
    return try {
        // The two string parsers and the JSONArray object getter catch only JSONException, so any
        // other exception still propagates.
        JSONObject(this)
    } catch (e: JSONException) {
        null
    }
}

fun String.toSafeJSONArray(): JSONArray? {
    return try {
        JSONArray(this)
    } catch (e: JSONException) {
        null
    }
}


fun JSONArray.safeString(position: Int): String? {
    return try {
        getString(position)
    } catch (e:Exception) {
        null
    }
}


fun JSONArray.safeJSONObject(index: Int): JSONObject? {
    return try {
        getJSONObject(index)
    }catch (e: JSONException) {
        null
    }
}
