/*
 * Caches the user's chosen school in memory, backed by the default shared preferences. Setting a
 * school trims the value, sends it to the server if a user is logged in, saves it and empties the
 * cart. Removing it clears both the cache and the preference.
 */
package lanretra.com.liangpinhezi.singleton

import android.text.TextUtils
import lanretra.com.liangpinhezi.application.ModificationApp
import lanretra.com.liangpinhezi.util.HttpUtil
import org.jetbrains.anko.defaultSharedPreferences
import org.json.JSONObject

class SchoolUtil {
    companion object {
        val instance by lazy {
            SchoolUtil()
        }
    }

    private var _school: String? = null

    val school: String
        get() {
            // Loaded lazily on first read; a missing preference yields an empty string, which
            // schoolExist treats as no school.
            if (_school == null)
                _school = sp.getString(School, "")
            return _school!!
        }

    fun setSchool(value: String) {
        _school = value.trim()
        // Runs after _school is assigned, because the upload reads the trimmed value through the
        // getter.
        uploadSchoolForUser()
        sp.edit().putString(School, _school).apply()
        CartUtil.removeAll()
    }

    val schoolExist: Boolean
        get() = !TextUtils.isEmpty(school)

    fun uploadSchoolForUser() {
        if (UserBuffer.instance.userLogin()) {
            val url = "https://www.shop.example/" + "api/user"
            HttpUtil.putIdentify(url,
                    JSONObject(mapOf("userId" to UserBuffer.instance.user!!._id,
                            "school" to school)))
        }
    }

    private val sp by lazy {
        ModificationApp.getInstance().defaultSharedPreferences
    }
    private val School = "SchoolName"

    fun removeSchool() {
        _school = null
        sp.edit().remove(School).commit()
    }
}
