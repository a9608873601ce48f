/*
 * Displays the goods fetched from a URL passed in through newInstance. onCreateView inflates the
 * layout, keeps the recycler and loading views, and starts the request. When the parsed list
 * arrives, the fragment installs a GoodAdapter, hides the loading view and adds a spacing
 * decoration. onDestroyView removes that decoration again.
 */
package lanretra.com.liangpinhezi.good

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.android.volley.Response
import kotlin.properties.Delegates
import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.model.good.Good
import lanretra.com.liangpinhezi.util.HttpUtil
import lanretra.com.liangpinhezi.util.JsonAsync
import org.jetbrains.anko.bundleOf

class OnlyGoodFragment : Fragment() {

    /**
     * Read on first use. The !! throws if the fragment was created without the arguments that
     * newInstance sets.
     */
    private val url by lazy { arguments!!.getString("url") }
    var decor: GoodAdapter.ItemDecoration? = null
    var list by Delegates.notNull<RecyclerView>()
        private set
    var loading by Delegates.notNull<View>()
        private set
    companion object {
        fun newInstance(url: String): OnlyGoodFragment {
            val fragment = OnlyGoodFragment()
            fragment.arguments = bundleOf("url" to url)
            return fragment
        }
    }

    fun requestData() {
        HttpUtil.getIdentify(url, Response.Listener<String> { response ->
            JsonAsync.parseArray(response, Good::class.java) { goods ->
                activity?.let {
                    list.adapter = GoodAdapter(goods, list)
                    loading.visibility = View.GONE
                    decor = GoodAdapter.ItemDecoration(it)
                    list.addItemDecoration(decor)
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val vi = inflater.inflate(R.layout.only_good_layout, null)
        list = vi.findViewById(R.id.recycler) as RecyclerView
        loading = vi.findViewById(R.id.loading) as View
        requestData()
        return vi
    }

    override fun onDestroyView() {
        super.onDestroyView()
        decor?.let {
            list.removeItemDecoration(decor)
        }
    }
}
