/*
 * Shows the schools of one province grouped by city and lets the user pick one or open a school
 * search. The root view is inflated once and reused, and every lazily bound view depends on it, so
 * those views work only after onCreateView has run. On the first resume, firstInit sets up the
 * handlers, requests the school list and starts the location-based lookup. The response is parsed
 * by JsonAsync, and inside executeTask each city gets a header plus a list of its schools.
 */
package lanretra.com.liangpinhezi.school_choose

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.android.volley.Response
import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.ui_fragment.RemainTaskFragment
import lanretra.com.liangpinhezi.ui_view.ListViewForScrollView
import lanretra.com.liangpinhezi.util.HttpUtil
import lanretra.com.liangpinhezi.util.JsonAsync
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.onClick
import org.jetbrains.anko.onItemClick

/**
 * The private constructor forces creation through newInstance, so the "city" argument is always
 * set.
 */
class SchoolChooseFragment private constructor() : RemainTaskFragment() {
    companion object {
        fun newInstance(city: Province) = SchoolChooseFragment().apply {
            arguments = bundleOf("city" to city)
        }
    }

    private var vi: View? = null

    private val city by lazy {
        arguments.getParcelable<Province>("city")
    }

    /**
     * These lookups dereference vi with !!, so touching them before onCreateView throws a
     * NullPointerException.
     */
    val title by lazy { vi!!.findViewById(R.id.title_text) as TextView }

    val back by lazy { vi!!.findViewById(R.id.back_arrow) as View }

    val container by lazy { vi!!.findViewById(R.id.container) as ViewGroup }

    private val locationList by lazy { vi!!.findViewById(R.id.locationList) as ListView }

    val search by lazy { vi!!.findViewById(R.id.search_layout) as View }

    private val fail by lazy { vi!!.findViewById(R.id.fail) as View }

    val locationHelper by lazy {
        LocationHelper(locationList, this, fail)
    }

    // Evaluated once, on the first resume
    private val firstInit by lazy {
        title.text = "选择学校"
        back.onClick { fragmentManager.popBackStack() }
        search.onClick {
            fragmentManager.beginTransaction()
                .replace(R.id.main_frame, SearchSchoolFragment())
                .addToBackStack(null)
                .commit()
        }
        requestSchoolData()
        locationHelper.requestLocationSchool()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reusing the earlier view keeps the city lists already added to container when the
        // fragment comes back from the back stack.
        vi = vi ?: inflater.inflate(R.layout.new_school_layout, null)
        // The cached view may still be attached to its previous parent
        (vi?.parent as? ViewGroup)?.removeView(vi)
        return vi
    }

    override fun onResume() {
        super.onResume()
        // Reading the lazy value runs its block once per instance, so later resumes neither
        // re-request data nor add the lists again.
        firstInit
    }

    fun requestSchoolData() {
        val success = Response.Listener<String> {
            JsonAsync.parseObject(it, CitySchoolModel::class.java) { model ->
                executeTask {
                    // city and school are parallel: school[i] holds the schools of city[i], so
                    // city[1] gets a header followed by a list built from school[1].
                    for (i in model.city.indices) {
                        val tv = activity.layoutInflater.inflate(R.layout.single_char_text, null)
                                as TextView
                        tv.text = model.city[i].name
                        val listView = ListViewForScrollView(activity)
                        val arrayAdapter = ArrayAdapter(
                                activity,
                                R.layout.simple_text_padding_15, model.school[i].map { it.school })
                        listView.adapter = arrayAdapter
                        // pos indexes the adapter built from model.school[i], so the same list
                        // yields the chosen school's name.
                        listView.onItemClick { _, _, pos, _ ->
                            locationHelper.selectSchool(model.school[i][pos].school)
                        }
                        container.addView(tv)
                        container.addView(listView)
                    }
                }
            }
        }
        HttpUtil.getIdentify("api/schoolBySecondProvince?province=${city._id}", success)
    }
}
