/*
 * Builds a city picker screen. On first resume it fetches a city list from "api/cities" and lays
 * out, inside a scroll container, a letter header for each letter a–z, followed by that letter's
 * cities when it has any. It also fills a side letter index whose rows scroll to the matching
 * header. The root view is inflated once and reused across onCreateView calls, so the lazy view
 * lookups stay valid. Picking a city passes a SchoolChooseFragment to the activity, and the search
 * view swaps in SearchSchoolFragment on the back stack.
 */
package lanretra.com.liangpinhezi.school_choose

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.android.volley.Response
import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.interfaces.ActivityShowFragmentListener
import lanretra.com.liangpinhezi.ui_fragment.RemainTaskFragment
import lanretra.com.liangpinhezi.ui_view.ListViewForScrollView
import lanretra.com.liangpinhezi.util.HttpUtil
import lanretra.com.liangpinhezi.util.screenHeight
import org.jetbrains.anko.dip
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.onItemClick

class CityChooseFragment : RemainTaskFragment(){

    /**
     * Holds the single root view; every lazy lookup below dereferences it with !!, so none may be
     * read before onCreateView sets it.
     */
    private var vi : View? = null
    internal val title: TextView by lazy { vi!!.findViewById(R.id.title_text) as TextView }
    internal val back: View by lazy { vi!!.findViewById(R.id.back_arrow) }
    internal val container : ViewGroup by lazy { vi!!.findViewById(R.id.container) as ViewGroup }
    internal val right :  ListView by lazy { vi!!.findViewById(R.id.right) as ListView }
    internal val scroll : ScrollView by lazy{vi!!.findViewById(R.id.scroll)as ScrollView}
    private val locationList : ListView by lazy { vi!!.findViewById(R.id.locationList)as ListView }
    private val fail : View by lazy { vi!!.findViewById(R.id.fail) }
    internal val search :View by lazy { vi!!.findViewById(R.id.search_layout) }

    internal val locationHelper : LocationHelper by lazy { LocationHelper(locationList,this,fail) }

    /**
     * Gets one entry per letter in a–z order from requestCities; position i must match row i of
     * the letter index so index clicks find the right header.
     */
    internal val viewList = mutableListOf<Pair<TextView,ListView?>>()

    // one-time setup, run on the first access from onResume
    private val firstInit by lazy {
        title.text = "选择城市"
        back.onClick{ activity.finish() }
        search.onClick { fragmentManager.beginTransaction().replace(R.id.main_frame,SearchSchoolFragment()).addToBackStack(null).commit() }
        // Reading these two properties only forces their lazy findViewById to run now.
        container
        right
        requestCities()
        locationHelper.requestLocationSchool()
    }

    private fun selectCity(city: Province){
        val fragment = SchoolChooseFragment.newInstance(city)

        // If the activity does not implement the listener, the selection does nothing.
        if(activity is ActivityShowFragmentListener){
            (activity as ActivityShowFragmentListener).showFragmentLeftRight(fragment)
        }
    }

    internal fun generateProvinceList(c : Char,cities :List<Province>):Pair<TextView,ListView?>{
        val mText = (activity.layoutInflater.inflate(R.layout.single_char_text,null) as TextView)
        mText.text = c.toUpperCase().toString()
        var list : ListView?= null
        // A letter with no cities gets only a header, with null as the second element, so callers
        // must skip the list.
        if(cities.size>0) {
            val listView = ListViewForScrollView(activity)
            listView.adapter = ArrayAdapter(activity,R.layout.simple_text_padding_15,cities.map { it.name })
            // Position i indexes the same cities list the adapter names were mapped from, so each
            // row and its Province stay aligned.
            listView.onItemClick{adapterView, view, i, l ->
                selectCity(cities[i])
            }

            list = listView
        }

        return mText to list
    }
    internal fun requestCities(){
        HttpUtil.getIdentify("api/cities", Response.Listener {
            executeTask {
                val cities = JSON.parseObject(it, AlphaList::class.java)
                ('a'..'z').forEachIndexed { i,c ->
                    val list: List<Province> = cities.content[i]


                    // The list comes from cities.content at the letter's position (0 for 'a', 25
                    // for 'z'), so content must hold 26 lists in alphabetical order.
                    val pair = generateProvinceList(c,list)
                    viewList.add(pair)
                    container.addView(pair.first)
                    pair.second?.let{
                        container.addView(it)
                    }
                }
                val chars = mutableListOf<Char>()
                for(c in 'a'..'z') chars += c
                // each of the 26 letters gets an equal share of the screen height minus 110dp
                right.adapter = CharAdapter(activity,chars,(activity.screenHeight()-activity.dip(110))/26)

                // The header's y is read at click time, after layout, and the scroll view moves to
                // that offset.
                right.onItemClick{ adapterView, view, i, l ->
                    scroll.scrollTo(0,viewList[i].first.y.toInt())
                }
            }
        })
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // On a repeat call the old view is kept and then detached from its former parent, because
        // a view that still has a parent cannot be attached again.
        vi = vi?:inflater.inflate(R.layout.city_choose,null)
        (vi?.parent as? ViewGroup)?.removeView(vi)
        return vi
    }

    override fun onResume() {
        super.onResume()

        // Touching the lazy value runs the setup block once; later resumes do nothing.
        firstInit
    }
    /**
     * Each row gets a fixed pixel height; for example, on a 1920px screen at 3x density, (1920 -
     * 330) / 26 = 61 after integer division.
     */
    private class CharAdapter(context: Context,chars : List<Char>,val height :Int):ArrayAdapter<Char>(context,0,chars){
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            // Inflates a fresh row on every call, ignoring convertView, then forces the row
            // height.
            return (context.layoutInflater.inflate(R.layout.location_char_item,null) as TextView).apply {
                text = getItem(position).toString()
                layoutParams = AbsListView.LayoutParams(matchParent,height)
            }
        }

    }
}
