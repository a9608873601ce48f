/*
 * Shows a full-size list of Information items fetched from the URL stored in the fragment
 * arguments. Creating the view starts the request, the parsed result becomes the list's adapter,
 * and tapping a row opens that item's detail.
 */
package lanretra.com.liangpinhezi.information

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView

import com.android.volley.Response

import lanretra.com.liangpinhezi.model.information.Information
import lanretra.com.liangpinhezi.util.HttpUtil
import lanretra.com.liangpinhezi.util.JsonAsync
import lanretra.com.liangpinhezi.util.startInformationDetail

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onItemClick

class OnlyInformationFragment : Fragment() {
    /**
     * Read lazily on first use, so the arguments set by newInstance must exist before requestData
     * runs.
     */
    private val url by lazy { arguments.getString("url") }

    companion object {
        fun newInstance(url: String): OnlyInformationFragment {
            return OnlyInformationFragment().apply {
                arguments = bundleOf("url" to url)
            }
        }
    }

    /**
     * Built once per fragment instance, so onCreateView hands back this same ListView every time.
     */
    val list: ListView by lazy {
        ListView(activity).apply {
            layoutParams = LinearLayout.LayoutParams(matchParent, matchParent)
            dividerHeight = 0
        }
    }

    fun requestData() {
        HttpUtil.getIdentify(url, Response.Listener {
            JsonAsync.parseArray(it, Information::class.java) {
                // the fragment may already be detached when the response arrives
                if (activity != null) {
                    list.adapter = InformationAdapter(activity, 0, it)
                    // i is the tapped row's position, used as an index into the parsed list.
                    list.onItemClick { _, _, i, _ -> activity.startInformationDetail(it[i]) }
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Runs on every view creation, so each recreation refetches and replaces the adapter.
        requestData()
        return list
    }

}
