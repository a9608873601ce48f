/*
 * Shows two tabbed information lists in a ViewPager and opens on the page chosen by the "index"
 * argument. newInstance stores that index in the arguments bundle, and it is read lazily when the
 * view is built. In onCreateView the adapter is set first, then the tabs are bound, then the page
 * is selected. The back arrow closes the hosting activity.
 */
package lanretra.com.liangpinhezi.personal

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.camnter.easyslidingtabs.widget.EasySlidingTabs
import kotlin.properties.Delegates
import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.singleton.UserBuffer
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.onClick

class MyTwoKindInf : Fragment() {
    /**
     * Tab titles, in the same order as the two pages given to MessageAdapter, so index 0 is the
     * first page and 1 the second.
     */
    val messageType: Array<String> = arrayOf("我发布的","我参与的")
    var viewPager:ViewPager by Delegates.notNull()
    var tabs:EasySlidingTabs by Delegates.notNull()
    /**
     * Read from arguments on first access and defaults to 0, so arguments must be set, as
     * newInstance does, before onCreateView runs.
     */
    val index:Int by lazy {
        arguments.getInt("index",0)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.two_type_view_pager,null)
        (view.findViewById(R.id.title_text) as TextView).text = "我的信息"
        view.findViewById<View>(R.id.back_arrow).onClick {
            activity?.finish()
        }
        tabs = view.findViewById(R.id.easy_sliding_tabs) as EasySlidingTabs
        viewPager = view.findViewById(R.id.my_viewpager) as ViewPager
        // The first page's URL embeds the cached user's id; with no user cached, the string
        // template inserts the text null.
        viewPager.adapter =
                MessageAdapter(activity.supportFragmentManager,messageType,
                        arrayOf(MyInformation.newInstance(
                                "https://www.app.example/information?author=${UserBuffer.instance.user?._id}"
                        ),
                                MyInformation.newInstance(
                                        "https://www.app.example/information/takePartIn"
                                )))
        // Binding the tabs needs the pager's adapter to be set already, so this comes after the
        // adapter assignment.
        tabs.setViewPager(viewPager)
        viewPager.currentItem = index
        return view
    }

    companion object {
        fun newInstance(index:Int = 0): MyTwoKindInf {
            val fragment = MyTwoKindInf()
            fragment.arguments = bundleOf(Pair("index",index))
            return fragment
        }
    }
}
