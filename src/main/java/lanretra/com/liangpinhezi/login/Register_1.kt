/*
 * A fragment for the first registration step, which verifies the user's phone number. onCreateView
 * inflates the layout, sets up the header and calls init. init binds the views and attaches all
 * click handlers. The send button requests a code with a GET queued on the app's Volley queue and
 * sorts server errors into a toast, a choice dialog or an alert. The next button submits the phone
 * and code. On success it replaces main_frame with Register_2, passing the phone.
 */
package lanretra.com.liangpinhezi.login

import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import java.lang.ref.WeakReference

import kotlin.properties.Delegates

import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.singleton.ZhugeioUtil
import lanretra.com.liangpinhezi.util.alertCenter
import lanretra.com.liangpinhezi.util.call
import lanretra.com.liangpinhezi.util.ErrorMessage
import lanretra.com.liangpinhezi.util.HttpUtil
import lanretra.com.liangpinhezi.util.NetworkUtil
import lanretra.com.liangpinhezi.util.ViewUtil
import lanretra.com.liangpinhezi.util.toUrlEncoder
import lanretra.com.liangpinhezi.application.ModificationApp
import lanretra.com.liangpinhezi.alert.CommonAlertDialog

import org.json.JSONObject
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class Register_1 : Fragment() {

    /**
     * These notNull-delegated views are assigned only in init; reading any of them before
     * onCreateView runs init throws IllegalStateException.
     */
    var phone: TextView by Delegates.notNull<TextView>()
    var auth: TextView by Delegates.notNull<TextView>()
    var send: TextView by Delegates.notNull<TextView>()
    var cpAgree: TextView by Delegates.notNull<TextView>()
    var next: View by Delegates.notNull<View>()

    private fun init(view: View) {
        phone = view.findViewById(R.id.phone) as TextView
        auth = view.findViewById(R.id.auth) as TextView
        send = view.findViewById(R.id.send) as TextView
        cpAgree = view.findViewById(R.id.cp_agree) as TextView
        next = view.findViewById(R.id.next) as View

        cpAgree.onClick {
            // Dials a fixed number through the call extension on the activity.
            activity.call("13000000000")
        }
        send.onClick {
            if (TextUtils.isEmpty(phone.text))
                activity.toast("请填写手机号码")
            else {
                ZhugeioUtil.track("点击获取验证码")
                // The phone is URL-encoded because it is placed directly in the query string.
                val url = NetworkUtil.BASE_URL + "api/verificationCode?phone=" + phone.text.toString().toUrlEncoder() + "&type=register"
                // Clicking is turned off before the request is queued, so repeated taps cannot
                // send duplicate requests; both listeners turn it back on.
                send.isClickable = false
                val req = StringRequest(url,
                        Response.Listener {
                            // The response can arrive after the fragment is detached; when
                            // activity is null, run is skipped. Inside run, toast and
                            // supportFragmentManager resolve on the activity.
                            activity?.run {
                                send.isClickable = true
                                toast("验证码发送成功")
                                ViewUtil.makeViewUseless(Handler(), WeakReference(send), 60)
                            }
                        },
                        Response.ErrorListener {
                            activity?.run {
                                send.isClickable = true
                                // Volley gives a null networkResponse when no HTTP response
                                // arrived, so this case is reported as a connectivity problem.
                                if (it.networkResponse == null) toast("没有网络连接")
                                else {
                                    val data = it.networkResponse.data
                                    // A body that is not valid ErrorMessage JSON becomes null, and
                                    // the generic toastErrorMsg path below handles it.
                                    val errorMessage = try { JSON.parseObject(String(data), ErrorMessage::class.java) } catch (e: Exception) { null }
                                    if (errorMessage?.message == null) ErrorMessage.toastErrorMsg(it)
                                    else if (errorMessage.message == "手机号已经注册过") {
                                        val dialog = CommonAlertDialog.newInstance("提示", "您的手机号已经注册过", "去登陆", "找回密码")
                                        dialog.setConfirmRunnable {
                                            // Both dialog actions replace main_frame, so the
                                            // registration step is swapped out rather than
                                            // stacked.
                                            supportFragmentManager.beginTransaction().replace(R.id.main_frame, LoginFragment()).commit()
                                        }.setCancelRunnable {
                                            supportFragmentManager.beginTransaction().replace(R.id.main_frame, FindPasswordFragment()).commit()
                                        }
                                        dialog.show(supportFragmentManager, null)
                                    } else alertCenter("友情提示", errorMessage.message)
                                }
                            }
                        })
                ModificationApp.getInstance().addToRequestQueue(req)
            }
        }
        next.onClick {
            // Checks run phone first, then code, so only the first missing field is reported.
            if (TextUtils.isEmpty(phone.text.toString()))
                activity.toast("请填写手机号码")
            else if (TextUtils.isEmpty(auth.text.toString()))
                activity.toast("请填写验证码")
            else {
                val url = NetworkUtil.BASE_URL + "api/verificationCode"
                // The body is a JSON object with phone and code, sent to the same path used for
                // requesting the code.
                val params = JSONObject(mapOf(Pair("phone", phone.text.toString()), Pair("code", auth.text.toString())))
                HttpUtil.postIdentify(url, params, Response.Listener {
                    activity?.run {
                        // The phone text is read when the success callback runs, so an edit made
                        // while the request is in flight is what gets passed on.
                        val fragment = Register_2.newInstance(phone.text.toString())
                        supportFragmentManager.beginTransaction().replace(R.id.main_frame, fragment).commit()
                    }
                }, Response.ErrorListener {
                    // Unlike the success path, this runs without checking whether an activity is
                    // attached.
                    ErrorMessage.toastErrorMsg(it)
                })
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Because the root is null, the layout params on the XML root element are not applied.
        val view = inflater.inflate(R.layout.register_1, null)
        (view.findViewById(R.id.title_text) as TextView).text = "验证手机号"
        (view.findViewById(R.id.back_arrow) as View).onClick { activity.finish() }
        init(view)
        ZhugeioUtil.track("进入注册1界面")
        return view
    }
}
