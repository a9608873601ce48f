/*
 * Shows the user's collected goods and information in two swipeable tabs. onCreateView builds the
 * header and back button, binds the tab strip and pager, then calls requestData. requestData sends
 * one collect request per type through AsyncUtil and, in the callback, turns the returned ids into
 * one list fragment per type. The pager adapter is set inside executeTask.
 */
package lanretra.com.liangpinhezi.personal

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.android.volley.Response
import com.camnter.easyslidingtabs.widget.EasySlidingTabs

import kotlin.properties.Delegates

import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.good.OnlyGoodFragment
import lanretra.com.liangpinhezi.information.OnlyInformationFragment
import lanretra.com.liangpinhezi.singleton.UserBuffer
import lanretra.com.liangpinhezi.ui_fragment.RemainTaskFragment
import lanretra.com.liangpinhezi.util.AsyncUtil
import lanretra.com.liangpinhezi.util.HttpUtil

import org.jetbrains.anko.onClick

class MyCollectFragment: RemainTaskFragment() {

    /**
     * Delegates.notNull throws IllegalStateException if read before onCreateView assigns it, so
     * requestData must not run earlier.
     */
    var viewPager : ViewPager by Delegates.notNull()
    var tabs: EasySlidingTabs by Delegates.notNull()
    /**
     * Tab titles, in the same order as the fragments array built in requestData.
     */
    val collectType = arrayOf("商品", "信息")

    // Loads the collected good and information ids, then builds one tab per type
    fun requestData(){
        val goodUrl = "https://www.server.example/api/userCollect?user=${UserBuffer.instance.user?._id}&type=good"
        val informationUrl = "https://www.server.example/api/userCollect?user=${UserBuffer.instance.user?._id}&type=information"
        val urls = arrayOf(goodUrl, informationUrl)

        // Each url is fetched and its JSON array is parsed into Collect objects before the
        // callback gets the list.
        val task = { url: String, callback : (List<Collect>) -> Unit ->
            HttpUtil.getIdentify(url, Response.Listener<String> { response ->
                val result  = JSON.parseArray(response, Collect::class.java)
                callback(result)
            })
        }
        // res[0] is read as goods and res[1] as information, matching the order of urls. Ids are
        // comma-joined, so ids "a" and "b" give "ids=a,b".
        AsyncUtil.listOfTaskCompleted(urls, task) { res ->
            val fragments = arrayOf<Fragment>(OnlyGoodFragment.newInstance("https://www.server.example/api/good?ids=${ res[0]?.joinToString(",") { it.good!! } }"),
                    OnlyInformationFragment.newInstance("https://www.server.example/information?ids=${ res[1]?.joinToString(",") { it.information!! } }"))
            executeTask {
                viewPager.adapter = MessageAdapter(activity.supportFragmentManager, collectType, fragments)
                tabs.setViewPager(viewPager)
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflated with a null parent, so the layout's root layout params are not applied.
        val view = inflater.inflate(R.layout.two_type_view_pager,null)

        (view.findViewById(R.id.title_text) as TextView).text = "我的收藏"

        view.findViewById<View>(R.id.back_arrow).onClick {
            activity?.finish()
        }

        // These must be bound before requestData, whose callback sets the adapter on them.
        tabs = view.findViewById(R.id.easy_sliding_tabs) as EasySlidingTabs
        viewPager = view.findViewById(R.id.my_viewpager) as ViewPager

        requestData()
        return view
    }

    /**
     * Each element of the collect JSON array maps to one of these. Only good is read for the goods
     * list, and only information for the information list.
     */
    class Collect{
        var good : String? = null
        var information: String? = null
    }

}
