/*
 * Wraps an analytics SDK so callers pass only an event name and data, while the application
 * context is supplied here. initZhugeIO turns off phone-number and account collection before
 * initialising. updateUserInfo identifies the signed-in user and is called from UserBuffer after
 * each profile refresh.
 */
package lanretra.com.liangpinhezi.singleton

import com.zhuge.analysis.stat.ZhugeSDK
import lanretra.com.liangpinhezi.application.ModificationApp
import lanretra.com.liangpinhezi.util.toHttpImageUrl
import org.json.JSONObject

object ZhugeioUtil{
    private val zhuge = ZhugeSDK.getInstance()

    fun track(event:String, inf:JSONObject){
        zhuge.track(ModificationApp.getInstance().applicationContext,event, inf)
    }

    fun track(event:String, inf :HashMap<String,Any>? = null){
        // A null map is sent as an empty map.
        zhuge.track(ModificationApp.getInstance().applicationContext,event, inf ?: HashMap<String,Any>())
    }

    fun updateUserInfo(){
        // Does nothing when no user is loaded; the face path is turned into a full image URL for
        // the avatar.
        UserBuffer.instance.user?.let { user ->
            val inf = hashMapOf<String, Any?>("avatar" to user.face?.toHttpImageUrl(),"mobile" to user.phone,"nickname" to user.nickname)
            zhuge.identify(ModificationApp.getInstance().applicationContext,user._id,inf)
        }
    }

    fun initZhugeIO(){
        // These settings are applied before init so they are already in force when the SDK starts.
        ZhugeSDK.getInstance().disablePhoneNumber()
        ZhugeSDK.getInstance().disableAccounts()
        ZhugeSDK.getInstance().init(ModificationApp.getInstance().applicationContext)
    }
}
