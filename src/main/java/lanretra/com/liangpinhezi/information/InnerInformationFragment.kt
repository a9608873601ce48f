/*
 * Shows one goods category as a strip of tabs over a paging view, with one page for the category
 * itself and one page for each subcategory, and a post button that lets the user choose a category
 * to post in. On the first onResume, the lazy firstInit block runs once: it sets the title and the
 * click handlers, requests the subcategory list, and records an open event. When the list arrives,
 * requestCategoryData builds the tab strip and the pager adapter. The tab-click listener and the
 * page-change listener share changePageType, so a page change started by a tab click is not also
 * recorded as a swipe. The view properties are looked up lazily from vi, so they must not be read
 * before onCreateView has run.
 */
package lanretra.com.liangpinhezi.information

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.alert.CategoryChoose
import lanretra.com.liangpinhezi.model.good.GoodCategory
import lanretra.com.liangpinhezi.singleton.DataUtil
import lanretra.com.liangpinhezi.singleton.ZhugeioUtil
import lanretra.com.liangpinhezi.ui_fragment.RemainTaskFragment
import lanretra.com.liangpinhezi.ui_fragment.ScrollLineTypeFragment
import lanretra.com.liangpinhezi.util.StartPostUtil
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.onClick

class InnerInformationFragment : RemainTaskFragment() {
    companion object {
        /**
         * The category goes into the arguments under "category", which is where the lazy category
         * property reads it back from.
         */
        fun newInstance(category: GoodCategory) = InnerInformationFragment().apply {
            arguments = bundleOf("category" to category)
        }
    }

    /**
     * vi is set once per instance and reused, so the lazily found views always belong to the same
     * inflated tree.
     */
    private var vi: View? = null
    val category: GoodCategory by lazy { arguments.getParcelable<GoodCategory>("category") }
    val back: View by lazy { vi!!.findViewById<View>(R.id.back_arrow) }
    val title: TextView by lazy { vi!!.findViewById<TextView>(R.id.title_text) }
    val viewPager: ViewPager by lazy { vi!!.findViewById<ViewPager>(R.id.viewPager) }
    val post by lazy { vi!!.findViewById<View>(R.id.post) }

    fun requestCategoryData() {
        DataUtil.instance.getCategoryList(category._id, {
            // The callback can run after the fragment is detached. Without this check,
            // the fragment managers and the views would be used when there is no activity. It can
            // also run after the activity saved its state, so the tab strip is committed allowing
            // state loss.
            if (activity != null) {
                // Tab 0 is a fixed entry for the root category, so tab i shows subcategory i-1;
                // for example, three subcategories give four tabs.
                val names = mutableListOf("最新")
                it.forEach {
                    names.add(it.name)
                }
                val scrollTypeFragment = ScrollLineTypeFragment.newInstance(names.toTypedArray())
                scrollTypeFragment.onIndexClickListener = (object : ScrollLineTypeFragment.OnIndexClickListener {
                    override fun onClick(index: Int) {
                        ZhugeioUtil.track("点击信息分类-分类栏", hashMapOf("分类名" to names[index]))
                        // The page shown already fires no page change, so the flag is left as is.
                        if (index != viewPager.currentItem) changePageType = 0
                        scrollTypeFragment.slideToIndex(index)
                        viewPager.setCurrentItem(index, true)
                    }
                })
                childFragmentManager.beginTransaction()
                        .replace(R.id.category_layout, scrollTypeFragment)
                        .commitAllowingStateLoss()
                scrollTypeFragment.slideToIndex(0)
                viewPager.adapter = object : FragmentStatePagerAdapter(childFragmentManager) {
                    // Page 0 is the root category, tagged "rootCategory"; page n is subcategory
                    // n-1, which lines the pages up with the tab names.
                    override fun getItem(position: Int): Fragment = if (position == 0) SingleCategoryInformationFragment.newInstance(category, "rootCategory")
                    else
                        SingleCategoryInformationFragment.newInstance(it[position - 1], "category")

                    // The extra 1 is the root page, so the page count equals the size of names.
                    override fun getCount() = it.size + 1
                }
                viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    override fun onPageSelected(position: Int) {
                        scrollTypeFragment.slideToIndex(position)

                        // A swipe leaves the flag at -1 and is recorded. For a tab click from page
                        // 0 to page 2, the flag is 0, so recording is skipped and the flag is set
                        // back to -1.
                        if (changePageType == -1) {
                            ZhugeioUtil.track("信息分类-左右滑动", hashMapOf("分类名" to names[position]))
                        } else {
                            changePageType = -1
                        }

                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }

                })
            }
        })
    }

    // -1: the next page change comes from a swipe; 0: it was started by a tab click
    var changePageType = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            : View? {
        // The null parent inflates the layout without attaching it; the elvis operator means a
        // recreated view reuses the first tree.
        vi = vi ?: inflater.inflate(R.layout.inner_information_layout, null)
        return vi
    }

    /**
     * A lazy block runs only on its first access, so this setup happens once even though onResume
     * runs many times.
     */
    private val firstInit by lazy {
        title.setText(category.name)

        back.onClick {
            activity.finish()
        }

        requestCategoryData()

        post.onClick {
            // The list is fetched again on every click rather than reused from
            // requestCategoryData.
            DataUtil.instance.getCategoryList(category._id, {
                // The list can arrive after the user left the screen; detached, nothing is shown.
                if (activity == null) return@getCategoryList
                val categoryChoose = CategoryChoose.newInstance(false).setCategoryList(it).setListener(object : CategoryChoose.CategoryChooseListener {
                    override fun chooseGoodCategory(it: GoodCategory) {
                        StartPostUtil.startPost(activity, category.name, it)
                    }
                })
                // Adding the transaction to the back stack lets Back return to this screen from
                // the chooser.
                fragmentManager.beginTransaction().replace(R.id.main_frame, categoryChoose).addToBackStack(null).commitAllowingStateLoss()
            })
        }

        ZhugeioUtil.track("打开信息分类", hashMapOf("分类名" to category.name))
    }

    override fun onResume() {
        super.onResume()
        // Reading the lazy property here triggers the one-time setup, and by then onCreateView has
        // already set vi.
        firstInit
    }
}
