/*
 * Shows a list of information items loaded from a url given at creation. newInstance stores the
 * url in the arguments. onCreateView wires an adapter to the informations list and starts
 * onRefresh. When the response arrives, the list contents are replaced inside executeTask and the
 * adapter is notified.
 */
package lanretra.com.liangpinhezi.personal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

import com.alibaba.fastjson.JSON
import com.android.volley.Response

import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.information.InformationAdapter
import lanretra.com.liangpinhezi.model.information.Information
import lanretra.com.liangpinhezi.ui_fragment.RemainTaskFragment
import lanretra.com.liangpinhezi.util.HttpUtil
import lanretra.com.liangpinhezi.util.startInformationDetail

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.onItemClick

class MyInformation : RemainTaskFragment(){

    companion object {
        fun newInstance(url: String) =
                MyInformation().apply {
                    arguments = bundleOf("url" to url) }
    }

    /**
     * Read lazily from arguments, so the fragment must be created through newInstance.
     */
    val url by lazy { arguments.getString("url") }
    var inforAdapter: InformationAdapter? = null
    /**
     * The adapter shares this list, so onRefresh's changes appear once notifyDataSetChanged is
     * called.
     */
    val informations : MutableList<Information> = mutableListOf()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        inforAdapter = InformationAdapter(activity, 0, informations)
        val listView = inflater.inflate(R.layout.only_listview, null) as ListView
        listView.adapter = inforAdapter
        // position indexes informations directly, matching the adapter's rows.
        listView.onItemClick { parent, view, position, id ->
            activity?.let { it.startInformationDetail(informations[position]) }
        }
        onRefresh()
        return listView
    }

    fun onRefresh(){
        HttpUtil.getIdentify(url, Response.Listener<String> { response ->
            executeTask {
                // Clearing before addAll makes each refresh replace the rows rather than append
                // duplicates.
                informations.clear()
                informations.addAll(JSON.parseArray(response, Information::class.java))
                inforAdapter?.notifyDataSetChanged()
            }
        })
    }
}
