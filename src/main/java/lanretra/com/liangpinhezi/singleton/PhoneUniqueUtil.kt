/*
 * Requests a device identifier from the server once and keeps it in the app's default shared
 * preferences under "PhoneUnique". getPhoneUnique reads that value back, so it stays empty until a
 * request has succeeded.
 */
package lanretra.com.liangpinhezi.singleton

import android.content.SharedPreferences
import com.alibaba.fastjson.JSON
import com.android.volley.Response
import lanretra.com.liangpinhezi.application.ModificationApp
import lanretra.com.liangpinhezi.util.ErrorMessage
import lanretra.com.liangpinhezi.util.HttpUtil
import org.jetbrains.anko.defaultSharedPreferences

/**
 * @Description: 获取该设备唯一标识
 */
class PhoneUniqueUtil private constructor() {

    private val PhoneUnique = "PhoneUnique"

    private val preference: SharedPreferences by lazy { ModificationApp.getInstance().defaultSharedPreferences }

    fun requestPhoneUnique() {
        // Every call fires a new request until a reply has been stored, and none after that.
        if (!preference.contains(PhoneUnique)) HttpUtil.getIdentify("https://www.campus-shop.example/" + "api/requestPhoneUnique",
                Response.Listener {
                    // The reply is read as an ErrorMessage, and its message field is the
                    // identifier.
                    val message = JSON.parseObject(it, ErrorMessage::class.java)
                    preference.edit().putString(PhoneUnique, message.message).apply()
                })
    }

    fun getPhoneUnique(): String {
        // Returns "" as the default when nothing has been stored yet.
        return preference.getString(PhoneUnique, "")
    }

    companion object {
        val instance: PhoneUniqueUtil by lazy { PhoneUniqueUtil() }
    }
}
