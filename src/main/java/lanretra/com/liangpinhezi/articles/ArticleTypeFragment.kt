/*
 * Shows article categories as a tab strip above a swipeable pager. On the first resume it sets the
 * title and back button, then fetches category names from the server. It builds the tab fragment
 * and the pager adapter from one list, so tab index i always matches page i. Tapping a tab moves
 * the pager, and swiping the pager moves the tab indicator. The lazy view lookups depend on vi, so
 * onCreateView must run before any of them.
 */
package lanretra.com.liangpinhezi.articles

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.android.volley.Response

import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.ui_fragment.ScrollLineTypeFragment
import lanretra.com.liangpinhezi.util.HttpUtil
import lanretra.com.liangpinhezi.util.JsonAsync

import org.jetbrains.anko.onClick

class ArticleTypeFragment : Fragment() {
    var vi: View? = null
    /**
     * Each lookup runs once, against the view held in vi; reading one before onCreateView fails on
     * the !! check.
     */
    val back by lazy { vi!!.findViewById(R.id.back_arrow) as View }
    val title by lazy { vi!!.findViewById(R.id.title_text) as TextView }
    val viewPager by lazy { vi!!.findViewById(R.id.viewPager) as ViewPager }

    // Evaluated once, on the first resume
    private val firstInit by lazy {
        title.text = "报告诚小品"
        back.onClick {
            activity.finish()
        }
        requestCategoryData()
    }

    /**
     * Both null checks on activity skip the work if the fragment has lost its activity before the
     * network answer or the parse result arrives.
     */
    fun requestCategoryData() {
        val url = "https://www.articles.example/" + "api/articleType"
        HttpUtil.getIdentify(url, Response.Listener {
            if (activity != null) {
                JsonAsync.parseArray(it, String::class.java) {
                    if (activity != null) {
                        // The fixed first name has no server category behind it. Example: a server
                        // reply of ["a","b"] gives names [fixed,"a","b"] and three pages.
                        val names = mutableListOf("最新")
                        for (t in it) {
                            names.add(t)
                        }
                        val scrollTypeFragment = ScrollLineTypeFragment.newInstance(names.toTypedArray())
                        scrollTypeFragment.onIndexClickListener = (object : ScrollLineTypeFragment.OnIndexClickListener {
                            override fun onClick(index: Int) {
                                scrollTypeFragment.slideToIndex(index)
                                viewPager.setCurrentItem(index, true)
                            }
                        })
                        // The answer may come after the activity saved its state (sent to the
                        // background); the tabs are built anyway and not kept in that state.
                        childFragmentManager.beginTransaction()
                                .replace(R.id.category_layout, scrollTypeFragment).commitAllowingStateLoss()
                        scrollTypeFragment.slideToIndex(0)

                        viewPager.adapter = object : FragmentStatePagerAdapter(childFragmentManager) {
                            override fun getItem(position: Int): Fragment {
                                // Page 0 asks for the list with an empty type and false; page p
                                // above 0 maps to it[p - 1], so page 2 in the example loads "b".
                                return if (position == 0) ArticleListFragment.newInstance("", false)
                                else ArticleListFragment.newInstance(it[position - 1], true)
                            }

                            override fun getCount(): Int {
                                return names.size
                            }
                        }
                        // This listener is added on every call, so it relies on the call running
                        // only once through firstInit.
                        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                            }

                            override fun onPageSelected(position: Int) {
                                scrollTypeFragment.slideToIndex(position)
                            }

                            override fun onPageScrollStateChanged(state: Int) {

                            }

                        })
                    }
                }

            }
        })
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        vi = inflater.inflate(R.layout.inner_information_layout, null)
        return vi
    }

    override fun onResume() {
        super.onResume()
        // Reading the lazy value runs its block on the first resume only; later resumes neither
        // refetch nor rebuild the tabs.
        firstInit
    }
}
