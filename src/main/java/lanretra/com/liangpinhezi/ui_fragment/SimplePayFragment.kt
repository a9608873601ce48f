/*
 * Pays an order through the WeChat SDK. Tapping the pay button asks the server for a prepay
 * through NetworkUtil.WechatPay.prePayoff, copies the parsed WechatUniform fields into a PayReq
 * and sends it. The fragment itself handles the SDK's events. A successful onResp ends in
 * finishPay(true), while a failed onResp or a failed prepay request ends in finishPay(false).
 */
package lanretra.com.liangpinhezi.ui_fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.android.volley.Response
import com.tencent.mm.sdk.modelbase.BaseResp
import com.tencent.mm.sdk.modelpay.PayReq
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler
import com.tencent.mm.sdk.openapi.WXAPIFactory
import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.activity.SwipeBackActivity
import lanretra.com.liangpinhezi.support.WechatConstant
import lanretra.com.liangpinhezi.support.WechatUniform
import lanretra.com.liangpinhezi.util.NetworkUtil
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.onClick

/**
 * Pays an order with WeChat: api/wechatUniform gives the prepay, WeChat answers, and the answer
 * goes back to the page as "pay:success" or "pay:fail".
 */
class SimplePayFragment : Fragment(), IWXAPIEventHandler {
    companion object {
        /**
         * This is the only path that fills the arguments. onCreateView reads both of them with !!,
         * so a fragment created without them throws.
         */
        fun newInstance(order: String, payString: String): SimplePayFragment {
            val fragment = SimplePayFragment()
            fragment.arguments = bundleOf("order" to order, "payString" to payString)
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.simple_pay_layout, container, false)
        val order = arguments!!.getString("order")!!
        val payString = arguments!!.getString("payString")!!
        view.findViewById<TextView>(R.id.title_text).text = "支付"
        view.findViewById<View>(R.id.back_arrow).onClick { activity?.finish() }
        view.findViewById<TextView>(R.id.pay_info).text = payString
        view.findViewById<View>(R.id.pay_button).onClick {
            NetworkUtil.WechatPay.prePayoff(payString, payString, order, "", Response.Listener<String> {
                // fastjson fills WechatUniform's fields from the answer's JSON keys by name, and
                // each one is copied unchanged into the PayReq.
                val uniform = JSON.parseObject(it, WechatUniform::class.java)
                val req = PayReq()
                req.appId = uniform.appid
                req.partnerId = uniform.partnerid
                req.prepayId = uniform.prepayid
                req.packageValue = uniform.packageValue
                req.nonceStr = uniform.noncestr
                req.timeStamp = uniform.timestamp
                req.sign = uniform.sign
                val api = WXAPIFactory.createWXAPI(activity, null)
                // The app id is registered before sendReq, so the SDK knows which app the request
                // comes from.
                api.registerApp(WechatConstant.appid)
                api.sendReq(req)
                // handleIntent passes any SDK response carried by the host activity's intent to
                // this fragment's onResp.
                api.handleIntent(activity!!.intent, this)
            }, Response.ErrorListener { finishPay(false) })
        }
        return view
    }

    /**
     * In the SDK, errCode 0 means success. Any other code, a user cancel for example, becomes
     * "pay:fail".
     */
    override fun onResp(resp: BaseResp) = finishPay(resp.errCode == 0)

    /**
     * When the fragment is detached, or its host is not a SwipeBackActivity, the safe cast yields
     * null and no result reaches the page.
     */
    private fun finishPay(paid: Boolean) {
        (activity as? SwipeBackActivity)?.sendSingleWebFragmentResult(if (paid) "pay:success" else "pay:fail")
    }
}
