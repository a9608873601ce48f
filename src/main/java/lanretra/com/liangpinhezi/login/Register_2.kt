/*
 * Second registration step: takes a phone number passed in at creation, asks for a password,
 * checks it locally and posts both to the server. On success it logs in with the same credentials
 * and closes the host activity. While a request is pending, the register button is made
 * unclickable, and only the error path makes it clickable again. Tracking events are recorded on
 * entry, on the register tap, on registration success and on login success.
 */
package lanretra.com.liangpinhezi.login

import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.volley.Response
import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.alert.UserCPDialog
import lanretra.com.liangpinhezi.singleton.UserBuffer
import lanretra.com.liangpinhezi.singleton.ZhugeioUtil
import lanretra.com.liangpinhezi.util.ErrorMessage
import lanretra.com.liangpinhezi.util.HttpUtil
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import org.json.JSONObject

class Register_2 : Fragment() {

    companion object {
        /**
         * The phone is kept in the arguments bundle rather than a field, so the framework restores
         * it when it recreates the fragment.
         */
        fun newInstance(phone: String): Register_2 {
            return Register_2().apply {
                arguments = bundleOf(
                        "phone" to phone
                )
            }
        }
    }

    /**
     * Read lazily from the arguments, so the fragment must be built through newInstance, or the
     * read fails when the request is built.
     */
    val phone: String by lazy {
        arguments.getString("phone")
    }

    private fun init(view: View) {
        val password = view.findViewById<TextView>(R.id.password)
        val register = view.findViewById<View>(R.id.register)

        val cpAgree = view.findViewById<View>(R.id.cp_agree)

        // Shows a UserCPDialog on the activity's fragment manager, not on this fragment's child
        // manager.
        cpAgree.onClick {
            UserCPDialog().show(activity.supportFragmentManager, null)
        }
        register.onClick {
            ZhugeioUtil.track("点击注册")
            val pwd = password.text.toString()
            // The empty check comes before the length check, so an empty field gets its own
            // message.
            if (TextUtils.isEmpty(pwd)) {
                activity.toast("请输入密码")
                return@onClick
            }
            // For example, a four-character password is rejected here and a five-character one
            // passes.
            if (pwd.length < 5) {
                activity.toast("密码长度至少5位")
                return@onClick
            }

            // 禁用注册按钮
            register.isClickable = false
            // Turning off clicks just above stops repeated taps from sending duplicate requests
            // while one is in flight.
            val params = JSONObject(
                    mapOf(
                            "password" to password.text.toString(),
                            "phone" to phone
                    )
            )
            HttpUtil.postIdentify("newRegister",
                    params,
                    Response.Listener {
                        ZhugeioUtil.track("注册成功")
                        // The response can arrive after the fragment has been detached, so every
                        // use of activity in the callbacks is guarded.
                        if (activity != null) {
                            activity.toast("注册成功")
                            // Registration does not log the user in, so a separate login follows.
                            // The activity is closed only when that login succeeds, so the button
                            // stays unclickable on this path.
                            UserBuffer.instance.login(phone, password.text.toString(),
                                    {
                                        ZhugeioUtil.track("登陆成功")
                                        if (activity != null) {
                                            activity.finish()
                                        }
                                    })
                        }
                    },
                    Response.ErrorListener {
                        // This is the only place the button becomes clickable again, and it
                        // happens only while the fragment is still attached.
                        if (activity != null) {
                            ErrorMessage.toastErrorMsg(it)
                            // 恢复注册按钮
                            register.isClickable = true
                        }
                    }
            )
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.register_2, null)
        view.findViewById<TextView>(R.id.title_text).text = "创建帐号"
        view.findViewById<View>(R.id.back_arrow).onClick {
            activity.finish()
        }
        init(view)

        ZhugeioUtil.track("进入注册2界面")

        return view
    }
}
