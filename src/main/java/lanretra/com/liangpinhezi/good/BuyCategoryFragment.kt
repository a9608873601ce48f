/*
 * Shows one goods category as a pager of web-view list pages, one per subcategory plus a leading
 * "全部分类" page, with a scrolling tab strip above it and a left drawer holding a two-level category
 * tree. onCreateView inflates the layout into vi, then initViews fills the drawer and wires the
 * buttons, and requestCategoryData fetches the subcategories and builds the strip, the pager
 * adapter and the page listener. The expanded-arrow state arrowType is shared by the strip, the
 * pager and callbacks from the web pages, and each of them collapses it through changeArrowType.
 * changePageType marks a pending programmatic page change, so onPageSelected tracks only swipes.
 */
package lanretra.com.liangpinhezi.good

import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.interfaces.ModifiedOnBackListener
import lanretra.com.liangpinhezi.model.good.GoodCategory
import lanretra.com.liangpinhezi.singleton.DataUtil
import lanretra.com.liangpinhezi.singleton.ZhugeioUtil
import lanretra.com.liangpinhezi.ui_fragment.RemainTaskFragment
import lanretra.com.liangpinhezi.ui_fragment.ScrollLineTypeFragment
import lanretra.com.liangpinhezi.ui_fragment.single_webview.SingleWebViewFragment
import lanretra.com.liangpinhezi.util.startGoodCategory
import lanretra.com.liangpinhezi.util.startSearch
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.onClick
import org.jetbrains.anko.onItemClick
import java.lang.ref.WeakReference
import kotlin.properties.Delegates

class BuyCategoryFragment : RemainTaskFragment(), ModifiedOnBackListener {
    /**
     * True means expanded: the "all" text shows, the strip is hidden and the current web page is
     * told to show its categories.
     */
    private var arrowType = false //滚动列表是否隐藏
    /**
     * Back first closes an open drawer and only finishes the activity when the drawer is already
     * closed.
     */
    override fun back() {
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawers()
        } else {
            activity.finish()
        }
    }

    /**
     * Every lazy view below reads vi, so none of them may be touched before onCreateView assigns
     * it; an earlier read throws.
     */
    private var vi: View by Delegates.notNull()

    private val categoryViewPager by lazy { vi.findViewById(R.id.viewPager) as ViewPager }
    private val title by lazy { vi.findViewById(R.id.title_text) as TextView }
    private val downCategory by lazy { vi.findViewById(R.id.downCategory) as View }
    //二级分类部分
    private val drawer by lazy { vi.findViewById(R.id.drawer) as DrawerLayout }
    private val left by lazy { vi.findViewById(R.id.left_drawer) as View }
    private val showCategory by lazy { vi.findViewById(R.id.show_category) as View }
    private val search by lazy { vi.findViewById(R.id.search_layout) as View }
    private val showArrow by lazy { vi.findViewById(R.id.show_arrow) as ImageView }
    private val allText by lazy { vi.findViewById(R.id.all_text) as View }
    private val scrollTypeFrame: View by lazy { vi.findViewById(R.id.scrollTypeFragment) as View }

    private val firstLevel by lazy { vi.findViewById(R.id.first_level) as ListView }
    private val secondLevel by lazy { vi.findViewById(R.id.second_level) as ListView }

    /**
     * Read once from the arguments set by newInstance; requestCategoryData uses its name and _id.
     */
    private val category: GoodCategory by lazy { arguments.getParcelable<GoodCategory>("category") }
    /**
     * Pager position to the page fragment created for it; weak, so a page the adapter dropped
     * yields null and any JS call for it is skipped.
     */
    private val index2Fragment = mutableMapOf<Int, WeakReference<SingleWebViewFragment>>()
    private val mHandler by lazy { Handler() }
    /**
     * -1 means the next page selection counts as a swipe and is tracked; 0 means it was caused in
     * code, and onPageSelected resets it to -1 without tracking.
     */
    private var changePageType = -1

    companion object {
        /**
         * initIndex counts within the fetched subcategories; the pager later adds 1 for the
         * leading "全部分类" page.
         */
        fun newInstance(category: GoodCategory, initIndex: Int = 0): BuyCategoryFragment {
            return BuyCategoryFragment().apply {
                arguments = bundleOf("category" to category, "initIndex" to initIndex)
            }
        }
    }

    /**
     * Targets only the page currently shown, looked up by currentItem in index2Fragment.
     */
    private fun setJsVisible(visible: Boolean) {
        val reference = index2Fragment[categoryViewPager.currentItem]
        if (null != reference) {
            val fragment = reference.get()
            if (null != fragment) {
                fragment.executeJS("jsShowCategories($visible)")
            }
        }
    }

    /**
     * Flips arrowType and swaps the "all" text with the strip, the arrow icon and the page's
     * category display; only expanding is tracked.
     */
    internal fun changeArrowType() {
        if (arrowType) {
            arrowType = false
            allText.visibility = View.GONE
            scrollTypeFrame.visibility = View.VISIBLE
            showArrow.setImageResource(R.drawable.bottom_bottom_green)
            setJsVisible(false)
        } else {
            arrowType = true
            allText.visibility = View.VISIBLE
            scrollTypeFrame.visibility = View.GONE
            showArrow.setImageResource(R.drawable.up_up_green)
            setJsVisible(true)
            ZhugeioUtil.track("点击二级商品分类-隐藏显示分类箭头")
        }
    }

    /**
     * The title shows the category name at once, is replaced by the error text if the request
     * fails, and everything else waits for the subcategory list.
     */
    private fun requestCategoryData() {
        title.text = category.name
        DataUtil.instance.getCategoryList(category._id, { categories ->
            if (null != activity) {
                val firstCategory = GoodCategory().apply {
                    name = "全部分类"
                    // The "all" entry carries every subcategory id joined by commas, e.g. ids a, b
                    // and c give "a,b,c", so its page lists goods of all of them.
                    _id = categories.joinToString(",") { it._id }
                }
                val categories = mutableListOf(firstCategory).apply {
                    addAll(categories)
                }
                // The strip is given names in the same order as the pager pages, so strip index
                // and page position match.
                val fragment = ScrollLineTypeFragment.newInstance(categories.map { it.name }.toTypedArray())
                childFragmentManager.beginTransaction().replace(R.id.scrollTypeFragment, fragment).commitAllowingStateLoss()
                showArrow.visibility = View.VISIBLE
                fragment.onIndexClickListener = (object : ScrollLineTypeFragment.OnIndexClickListener {
                    override fun onClick(index: Int) {
                        if (arrowType)
                            changeArrowType()
                        // The page shown already fires no page change, so the flag is left as is.
                        if (index != categoryViewPager.currentItem) changePageType = 0
                        categoryViewPager.setCurrentItem(index, true)
                        ZhugeioUtil.track("点击二级商品分类-顶部分类", hashMapOf("分类名" to categories[index].name))
                    }
                })
                // Pages are built lazily per position; each gets a URL with that entry's _id and
                // three listeners tied to this fragment.
                categoryViewPager.adapter = object : FragmentStatePagerAdapter(childFragmentManager) {
                    override fun getCount() = categories.size

                    override fun getItem(position: Int): Fragment? {
                        val f = SingleWebViewFragment.newInstance("列表", "good/goodList?category=${categories[position]._id}", false, false).apply {
                            requestStringListener = (object : SingleWebViewFragment.RequestStringListener {
                                // The page pulls the full list and its own entry, the entry
                                // serialised on its own and then again inside the outer map.
                                override val data: String get() {
                                    val categoryJson = JSON.toJSONString(categories[position])
                                    return JSON.toJSONString(mapOf("categories" to categories, "category" to categoryJson))
                                }
                            })
                            intCallbackListener = (object : SingleWebViewFragment.IntCallbackListener {
                                // The web page reports a chosen index i: the current page hides
                                // its categories, the pager jumps there without animation, and the
                                // jump is flagged as not a swipe.
                                override fun receive(i: Int) {
                                    changePageType = 0
                                    val reference = index2Fragment[categoryViewPager.currentItem]
                                    if (null != reference) {
                                        val fragment = reference.get()
                                        if (null != fragment) {
                                            fragment.executeJS("jsShowCategories(false)")
                                        }
                                    }
                                    categoryViewPager.setCurrentItem(i, false)
                                    if (arrowType)
                                        changeArrowType()
                                    ZhugeioUtil.track("点击二级商品分类-隐藏的多行分类", hashMapOf("分类名" to categories[i].name))

                                }
                            })
                            // The page asks to collapse the expanded arrow; nothing happens when
                            // it is already collapsed.
                            voidCallbackListener = (object : SingleWebViewFragment.VoidCallbackListener {
                                override fun callback() {
                                    if (arrowType)
                                        changeArrowType()
                                }
                            })
                        }
                        index2Fragment.put(position, WeakReference(f))
                        return f
                    }
                }
                categoryViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {
                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                    }

                    // Every selection, swiped or set in code, moves the strip and collapses the
                    // arrow; only the tracking depends on changePageType.
                    override fun onPageSelected(position: Int) {
                        fragment.slideToIndex(position)
                        if (arrowType)
                            changeArrowType()
                        if (changePageType == -1) {
                            ZhugeioUtil.track("二级商品分类-滑动三级分类", hashMapOf("分类名" to categories[position].name))
                        } else {
                            changePageType = -1
                        }
                    }
                })
                // The default initIndex 0 opens page 1, the first real subcategory; with no
                // initIndex in the arguments getInt gives -1 and the "all" page 0 opens. For
                // initIndex 2 the page is 3 and categories[3] is logged.
                val index = arguments.getInt("initIndex", -1) + 1
                // Opening at a page is no swipe.
                if (index != categoryViewPager.currentItem) changePageType = 0
                categoryViewPager.setCurrentItem(index)
                // Positions the strip again a second later without animation.
                mHandler.postDelayed({ fragment.slideToIndex(index, false) }, 1000)
                ZhugeioUtil.track("打开二级商品分类", hashMapOf("二级分类名" to title.text.toString(), "三级分类名" to categories[index].name))
            }
        }) {
            title.text = it
        }
    }

    private fun initViews() {
        // The drawer is filled only when the activity still exists and the list is non-empty,
        // since it[0] is read right away.
        DataUtil.instance.getDoubleCategory {
            if (null != activity && it.size != 0) {
                val firstAdapter = CategoryListAdapter(activity, it)
                firstAdapter.chooseCategory = it[0]
                firstLevel.adapter = firstAdapter
                var selectedIndex = 0
                // data is the list backing secondAdapter; a first-level click clears and refills
                // it in place and notifies the adapter, so the same adapter stays attached.
                val data = it[selectedIndex].children.toMutableList()
                val secondAdapter = CategoryListAdapter(activity, data)
                secondLevel.adapter = secondAdapter
                // selectedIndex is captured by both click handlers, so a second-level click opens
                // a child of the first-level entry last chosen.
                firstLevel.onItemClick { parent, view, position, id ->
                    selectedIndex = position
                    firstAdapter.chooseCategory = it[position]
                    firstAdapter.notifyDataSetChanged()
                    data.clear()
                    data.addAll(it[position].children)
                    secondAdapter.notifyDataSetChanged()
                }
                secondLevel.onItemClick { parent, view, position, id ->
                    activity.startGoodCategory(it[selectedIndex], position)
                    drawer.closeDrawers()
                }
            }
        }
        // Locked closed, the drawer cannot be swiped open and opens only through showCategory.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START)
        //空点击，拦截抽屉上的点击事件
        left.onClick { }
        showCategory.onClick {
            drawer.openDrawer(Gravity.START)
            ZhugeioUtil.track("点击二级商品分类-导航-所有分类")

        }
        search.onClick {
            activity.startSearch(0)
            ZhugeioUtil.track("点击二级商品分类-导航-搜索")
        }
        vi.findViewById<View>(R.id.back_arrow).onClick { activity.finish() }
        downCategory.onClick {
            changeArrowType()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // vi must be set before initViews and requestCategoryData, which read the lazy views; the
        // layout is inflated with no parent.
        vi = inflater.inflate(R.layout.buy_category_layout, null)
        initViews()
        requestCategoryData()
        return vi
    }

}
