/*
 * Shows one article's page in a WebView and connects that page to native sharing. The article id
 * from the arguments builds the detail URL, which is loaded with a bearer token header taken from
 * the buffered user. The page calls share on the "androidJS" bridge, and startShare then fetches
 * the article JSON and passes its name and cover to ShareUtil. onReceiveString pushes a string
 * back into the page through jsOnResponse. vi and web are assigned in onCreateView, so
 * onReceiveString, back and the bridge work only after that has run.
 */
package lanretra.com.liangpinhezi.articles

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.android.volley.Response

import kotlin.properties.Delegates

import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.information.InformationDetailFragment
import lanretra.com.liangpinhezi.interfaces.IReceiveString
import lanretra.com.liangpinhezi.model.information.Article
import lanretra.com.liangpinhezi.singleton.ShareUtil
import lanretra.com.liangpinhezi.singleton.UserBuffer
import lanretra.com.liangpinhezi.util.HttpUtil

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.onClick

class InformationArticleFragment : android.support.v4.app.Fragment(), IReceiveString {

    /**
     * Read once from the arguments that newInstance sets, so create the fragment through
     * newInstance.
     */
    val id: String by lazy { arguments.getString("id") }
    val url: String by lazy { "https://www.app-server.example/api/article/detail?id=$id" }
    /**
     * Delegates.notNull throws if this is read before onCreateView assigns it.
     */
    var vi: View by Delegates.notNull()
    var web: WebView by Delegates.notNull()

    companion object {
        fun newInstance(id: String) : InformationArticleFragment {
            val fragment = InformationArticleFragment()
            fragment.arguments = bundleOf("id" to id)
            return fragment
        }
    }

    override fun onReceiveString(string: String) {
        // toJSONString turns the raw string into a quoted, escaped JavaScript string literal, so
        // a"b becomes "a\"b" inside the call.
        val js = "javascript:jsOnResponse(${JSON.toJSONString(string)})"
        web.loadUrl(js)
    }

    /**
     * The click handler is attached only when this is first read, which onCreateView forces.
     */
    val back: View by lazy {
        (vi.findViewById(R.id.back_arrow) as View).apply {
            onClick {
                activity.finish()
            }
        }
    }


    fun startShare(type: Int) {

        // The "&type=app" variant returns the article JSON that is parsed below.
        HttpUtil.getIdentify(url + "&type=app", Response.Listener { response ->
            if(activity != null) {
                val article = JSON.parseObject(response, Article::class.java)
                // Type 0 maps to scene 0 and every other value maps to 1, so share(2) yields scene
                // 1.
                val scene = if (type == 0) 0 else 1
                ShareUtil.instance.share(activity as Context, article.name, article.name,
                        ShareUtil.ShareImage(article.cover), url + "&type=wechat", scene)
            }
        })
    }

    @SuppressLint("JavascriptInterface")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        vi = inflater.inflate(R.layout.article, null)
        (vi.findViewById(R.id.title_text) as TextView).text = "今日推荐"

        // touching the lazy property sets up the back button's click handler
        back
        web = vi.findViewById(R.id.web) as WebView

        web.settings.javaScriptEnabled = true
        web.webChromeClient = WebChromeClient()
        // The page calls this bridge's share method, and WebView invokes such methods off the main
        // thread.
        web.addJavascriptInterface(object : InformationDetailFragment.JavaScriptObject(activity) {
            @JavascriptInterface
            fun share(type: Int) {
                startShare(type)
            }
        } , "androidJS")

        val user = UserBuffer.instance.user
        // The header map applies only to this initial request and not to later navigations inside
        // the page.
        web.loadUrl(url, mapOf("Authorization" to "Bearer ${user?.token}"))

        return vi
    }
}
