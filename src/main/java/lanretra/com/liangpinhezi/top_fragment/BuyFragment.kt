/*
 * Shows a buy page in an embedded web view, with a two-level category drawer beside it. The first
 * onCreateView call inflates the layout, puts a SingleWebViewFragment for genUrl into buy_frame
 * and requests categories. The category callback fills the first list, refills the second list in
 * place on each selection, and opens a category from a second-level tap. reloadViews reloads the
 * web fragment with a freshly built URL.
 */
package lanretra.com.liangpinhezi.top_fragment

import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.good.CategoryListAdapter
import lanretra.com.liangpinhezi.singleton.DataUtil
import lanretra.com.liangpinhezi.singleton.ZhugeioUtil
import lanretra.com.liangpinhezi.ui_fragment.BaseFragment
import lanretra.com.liangpinhezi.ui_fragment.single_webview.SingleWebViewFragment
import lanretra.com.liangpinhezi.util.paramsRequestUrl
import lanretra.com.liangpinhezi.util.startGoodCategory

import org.jetbrains.anko.onClick
import org.jetbrains.anko.onItemClick

class BuyFragment : BaseFragment() {

    private var vi: View? = null
    private var web: SingleWebViewFragment? = null

    /**
     * Throws if called before onCreateView has set vi.
     */
    override fun getCurrentView() = vi!!
    override fun reloadViews() {
        // Does nothing until onCreateView has created the web fragment.
        if (web != null) web!!.replaceWithUrl("", genUrl(), false, 1000)
    }

    override fun genUrl() = ("https://www.shop.example/" + "main/buy").paramsRequestUrl(mapOf("school" to school))

    /**
     * These lookups need vi to be set, so they are first used only inside the category callback
     * after inflation.
     */
    val drawer by lazy { vi!!.findViewById(R.id.drawer) as DrawerLayout }
    val left by lazy { vi!!.findViewById(R.id.left_drawer) as View }
    val showCategory by lazy { vi!!.findViewById(R.id.show_category) as View }
    val firstLevel by lazy { vi!!.findViewById(R.id.first_level) as ListView }
    val secondLevel by lazy { vi!!.findViewById(R.id.second_level) as ListView }

    private fun getCategories() = DataUtil.instance.getDoubleCategory {
        executeTask {
            val list = it
            // Requires a non-empty list, because the first category is preselected and its
            // children fill the second list.
            val firstAdapter = CategoryListAdapter(activity, list).apply { chooseCategory = list[0] }
            firstLevel.adapter = firstAdapter
            var selectedIndex = 0
            // A mutable copy that secondAdapter holds, so the first-level click handler can clear
            // and refill it in place.
            val data = list[selectedIndex].children.toMutableList()
            val secondAdapter = CategoryListAdapter(activity, data)
            secondLevel.adapter = secondAdapter

            // selectedIndex is shared with the second-level handler, so a child tap opens the
            // child under the last chosen parent.
            firstLevel.onItemClick { parent, view, i, id ->
                selectedIndex = i
                firstAdapter.chooseCategory = list[i]
                firstAdapter.notifyDataSetChanged()
                data.clear()
                data.addAll(list[i].children)
                secondAdapter.notifyDataSetChanged()
            }

            secondLevel.onItemClick { parent, view, i, id ->
                activity.startGoodCategory(list[selectedIndex], i)
                drawer.closeDrawers()
            }

            // A click listener makes the drawer panel clickable, so taps on it are consumed there
            // instead of reaching the views behind it.
            left.onClick { }

            showCategory.onClick {
                drawer.openDrawer(Gravity.START)
                ZhugeioUtil.track("\u70b9\u51fb\u826f\u54c1-\u5bfc\u822a-\u6240\u6709\u5206\u7c7b")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fun createView(): View? {
            val vi = inflater.inflate(R.layout.buy_layout, null)
            web = SingleWebViewFragment.newInstance("", genUrl(), false, hasTop = false)
            fragmentManager.beginTransaction().replace(R.id.buy_frame, web).commitAllowingStateLoss()
            getCategories()
            ZhugeioUtil.track("\u6253\u5f00\u826f\u54c1")
            return vi
        }
        // The vi here is the field, so later calls reuse the first view and skip the web setup and
        // category request.
        this.vi = vi ?: createView()
        return this.vi
    }
}
