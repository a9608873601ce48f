/*
 * Shows a titled list whose contents are fetched from url each time the fragment starts.
 * onCreateView wires the back arrow, installs the subclass adapter and stores the ListView in
 * list; onStart then fetches, and analyseData parses the response and hands items to a callback
 * that replaces data and refreshes the adapter.
 */
package lanretra.com.liangpinhezi.ui_fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import com.android.volley.Response

import kotlin.properties.Delegates

import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.util.HttpUtil

import org.jetbrains.anko.onClick

abstract class SingleListFragment<T> : Fragment(), AdapterView.OnItemClickListener{

    abstract val title: String
    abstract val url: String

    /**
     * Reading list before onCreateView assigns it throws, so the refresh callback relies on the
     * view existing.
     */
    var list: ListView by Delegates.notNull<ListView>()
    /**
     * Cleared and refilled in place rather than replaced, so an adapter built over this same list
     * sees new items.
     */
    val data = mutableListOf<T>()

    open fun hasDivider() = true
    abstract fun dataAdapter(): ArrayAdapter<T>

    open fun extraWork() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.singlist_fragment, null)
        view.findViewById<View>(R.id.back_arrow).onClick { activity.finish() }
        (view.findViewById(R.id.title_text) as TextView).text = title
        (view.findViewById(R.id.list) as ListView).run {
            adapter = dataAdapter()
            if (!hasDivider()){
                divider = ColorDrawable(Color.TRANSPARENT)
                dividerHeight = 0
            }
            onItemClickListener = this@SingleListFragment
            list = this
            // Runs after list is assigned, so overrides may use it.
            extraWork()
        }

        return view
    }

    /**
     * Fetching on every start reloads the list whenever the fragment returns to view.
     */
    override fun onStart() {
        super.onStart()
        getDataFromUrl()
    }

    fun getDataFromUrl(){
        HttpUtil.getIdentify(url, Response.Listener<String> { it ->
            analyseData(it){
                data.clear()
                data.addAll(it)
                (list.adapter as? ArrayAdapter<*>)?.notifyDataSetChanged()
            }

        })
    }

    /**
     * Implementations must call get with the parsed items; otherwise data stays unchanged.
     */
    abstract fun analyseData(it: String, get: (List<T>) -> Unit)
}
