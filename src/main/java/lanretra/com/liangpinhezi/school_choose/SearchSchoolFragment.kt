/*
 * Lets the user search schools by name: each edit in the text field sends a server query, and the
 * matching names fill a list. Picking one stores it in SchoolUtil and finishes the host activity.
 * Views are looked up lazily from the inflated root, and the one-time wiring runs in a lazy
 * property that onResume reads.
 */
package lanretra.com.liangpinhezi.school_choose

import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import com.alibaba.fastjson.JSON
import com.android.volley.Response
import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.singleton.SchoolUtil
import lanretra.com.liangpinhezi.util.HttpUtil
import lanretra.com.liangpinhezi.util.toUrlEncoder
import org.jetbrains.anko.inputMethodManager
import org.jetbrains.anko.onClick
import org.jetbrains.anko.onItemClick

class SearchSchoolFragment : Fragment() {
    private var vi: View? = null
    /**
     * Each view is found in vi on first access, so reading these before onCreateView has set vi
     * throws.
     */
    internal val list: ListView by lazy { vi!!.findViewById(R.id.listView) as ListView }
    internal val content: EditText by lazy { vi!!.findViewById(R.id.content) as EditText }
    internal val back: View by lazy { vi!!.findViewById(R.id.back_arrow) as View }
    /**
     * Backing list of the adapter; the list view shows changes made here only after
     * notifyDataSetChanged.
     */
    internal val data: MutableList<String> = mutableListOf()
    internal val adapter: ArrayAdapter<String> by lazy {
        ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, data)
    }

    /**
     * The block runs only on the first read, so listeners and the adapter are attached once even
     * though onResume reads this on every resume.
     */
    private val firstInit: Boolean by lazy {
        back.onClick {
            fragmentManager.popBackStack()
        }
        list.adapter = adapter
        list.onItemClick { adapterView, view, position, l ->
            SchoolUtil.instance.setSchool(data[position])
            activity.finish()
        }
        initEdit()
        Handler().postDelayed({
            content.requestFocus()//需要在代码中请求聚焦
            activity?.inputMethodManager?.showSoftInput(content, 0)//开启软键盘

        }, 200)

    }

    private fun updateListView(text: String) {
        // Empty text sends no request, so the previous results stay in the list.
        if (text != "")
            HttpUtil.getIdentify("api/searchSchool?keyword=" + text.toUrlEncoder(), Response.Listener<String> {
                // The reply can arrive after the fragment is detached, or after newer text; the list
                // is only touched while an activity is still attached and the text is unchanged.
                if (activity != null && content.text.toString() == text) {
                    var schools = JSON.parseArray(it, School::class.java)
                    data.clear()
                    // Each name is shown with three leading spaces, so "A" is displayed as "   A".
                    data.addAll(schools.map { "   " + it.school })
                    adapter.notifyDataSetChanged()
                }
            })
    }

    internal fun initEdit() {
        content.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Every edit, even one character, starts a new request; the check in the reply
                // handler drops answers for older text.
                val text = content.text.toString()
                updateListView(text)
            }

        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        vi = inflater.inflate(R.layout.search_school_layout, null)
        return vi
    }

    override fun onResume() {
        super.onResume()
        // Reading the lazy value performs the one-time setup on the first resume.
        firstInit
    }
}
