/*
 * Holds the signed-in user as a lazily created singleton and keeps it in sync with the server and
 * shared preferences. init restores the user from memory, then from the cached profile JSON, and
 * only then by logging in again with the stored credentials. login posts the credentials, builds a
 * minimal user from the returned token, stores the credentials and then calls getExtraInformation.
 * getExtraInformation replaces that user with the full profile, caches it, and notifies the caller
 * and then every registered state-change listener. updateInformation writes changes to the server
 * and refreshes the profile the same way.
 */
package lanretra.com.liangpinhezi.singleton

import android.util.Base64
import com.alibaba.fastjson.JSON
import com.android.volley.Response
import com.android.volley.VolleyError
import lanretra.com.liangpinhezi.application.ModificationApp
import lanretra.com.liangpinhezi.model.support.User
import lanretra.com.liangpinhezi.receiver_message.PushMessageReceiver
import lanretra.com.liangpinhezi.util.HttpUtil
import lanretra.com.liangpinhezi.util.StringUtil
import org.jetbrains.anko.defaultSharedPreferences
import org.json.JSONObject

class UserBuffer{
    /**
     * Null until a cached profile is parsed or a login token is decoded; userLogin additionally
     * requires its _id.
     */
    var user: User? = null
    companion object {
        val instance by lazy { UserBuffer() }
        private var UserName = "USERNAME"
        private var PassWord = "PASSWORD"
        private var JsonUser ="JSONUSER"
    }
    /**
     * Listeners keyed by name, so registering an existing name replaces the earlier callback; all
     * run after each successful profile fetch.
     */
    val stateChange = mutableMapOf<String,() -> Unit>()
    fun registerStateChange(name:String, run:()->Unit){
        stateChange[name] = run
    }

    fun unregisterStateChange(name:String){
        stateChange.remove(name)
    }

    val preference by lazy { ModificationApp.getInstance().defaultSharedPreferences }
    /**
     * Generated once per process on first access and never written to preferences.
     */
    val randomUID by lazy { StringUtil.generateRandomString(24) }
    /**
     * When nothing usable is stored, success runs at once, so callers carry on with user still
     * null.
     */
    fun init(success: (() -> Unit)? = null) {
        if (user != null) {
            success?.invoke()
        } else {
            val jsonUser = preference.getString(JsonUser, null)
            try {
                if (jsonUser != null){
                    user = JSON.parseObject(jsonUser, User::class.java)
                    success?.invoke()
                    return
                }
            }
            catch (e:Exception){}
            // no usable cached user: fall back to the stored credentials
            val username = preference.getString(UserName, null)
            val password = preference.getString(PassWord, null)
            if (username != null && password != null)
                login(username, password, success, null)
            else
                success?.invoke()
        }
    }

    fun login(username: String, password: String, success:(() -> Unit)? = null, error:((VolleyError) -> Unit)? = null) {
        login(username, password, null, success, error)
    }

    /**
     * The code field is sent only when code is not null.
     */
    fun login(username: String, password: String, code: String?, success:(() -> Unit)? = null, error:((VolleyError) -> Unit)? = null) {
        val url = "https://www.campus-shop.example/newLogin"
        val param = JSONObject(mutableMapOf("username" to username, "password" to password, "unique" to PhoneUniqueUtil.instance.getPhoneUnique()).apply {
            if (code != null)
                put("code", code)
        })
        // The order matters: the user must be built from the token first, because
        // getExtraInformation needs user._id to build its request.
        HttpUtil.postIdentify(url, param, Response.Listener {
            analyseObject(JSONObject(it))
            PushMessageReceiver.pushCID()
            saveInLocalStorage(UserName to username, PassWord to password)
            getExtraInformation(success, error)
        }, Response.ErrorListener { error?.invoke(it) })
    }

    /**
     * With no user this does nothing, and neither callback runs.
     */
    fun getExtraInformation(success:(() -> Unit)? = null, error:((VolleyError) -> Unit)? = null) {
        if (user != null) {
            HttpUtil.getIdentify("https://www.campus-shop.example/api/user?userId=${user!!._id}", Response.Listener {
                val temp = JSON.parseObject(it, User::class.java)
                // The token is copied across because the parsed profile replaces the user object
                // that held it.
                temp.token = user?.token
                user = temp
                // A school from the server overrides the local one; if the server has none but one
                // is chosen locally, it is sent up, which triggers another profile fetch.
                if (user!!.school != null)
                    SchoolUtil.instance.setSchool(user!!.school)
                else if (user!!.school == null && SchoolUtil.instance.schoolExist)
                    updateInformation(mapOf("school" to SchoolUtil.instance.school))
                saveInLocalStorage(JsonUser to JSON.toJSONString(user))
                success?.invoke()
                for (it in stateChange.values)
                    it.invoke()
                ZhugeioUtil.updateUserInfo()
            }, Response.ErrorListener { error?.invoke(it) })
        }
    }

    fun getUsernamePassword(): Pair<String, String> {
        // Missing values come back as empty strings, not null.
        return preference.getString(UserName, "") to preference.getString(PassWord, "")
    }

    fun logout() {
        // This runs before user is cleared because updateInformation reads user?._id when it
        // builds the request; removing the password stops init from logging in again, while the
        // username stays stored.
        updateInformation(mapOf("cid" to ""))
        user = null
        deleteInLocalStorage(JsonUser, PassWord)
    }

    fun updateInformation(map: Map<String,String>, success: (() -> Unit)? = null) {
        // The current user's id is added to every update; only the success path is handled, and it
        // refetches the profile.
        HttpUtil.putIdentify("api/user", JSONObject(map).apply { put("userId", user?._id)}, Response.Listener {
            success?.invoke()
            getExtraInformation()
        })
    }

    private fun analyseObject(obj: JSONObject) {
        val token = obj.getString("token")
        if (token != null) {
            try {
                // the token is Base64-encoded JSON carrying the user's id and username
                val userInformation = JSONObject(Base64.decode(token, Base64.DEFAULT).toString(Charsets.UTF_8))
                val id = userInformation.getString("id")
                val username = userInformation.getString("username")
                user = User(id, username, token)
            } catch (e: Exception) {
            }
        }
    }

    fun saveInLocalStorage(vararg args: Pair<String, String>) {
        val edit = preference.edit()
        for (it in args)
            edit.putString(it.first, it.second)
        // apply writes asynchronously; if a key is repeated, the later pair wins.
        edit.apply()
    }

    private fun deleteInLocalStorage(vararg args: String) {
        val editor = preference.edit()
        for (it in args)
            editor.remove(it)
        editor.apply()
    }

    fun userLogin(): Boolean {
        return user != null && user!!._id != null
    }
}
