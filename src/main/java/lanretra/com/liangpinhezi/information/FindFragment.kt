/*
 * Shows the discovery page as an embedded web view for the current school. It builds the layout
 * and the child web fragment once, then reuses them whenever the view is created again.
 */
package lanretra.com.liangpinhezi.information

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.singleton.ZhugeioUtil
import lanretra.com.liangpinhezi.ui_fragment.BaseFragment
import lanretra.com.liangpinhezi.ui_fragment.single_webview.SingleWebViewFragment

class FindFragment : BaseFragment() {
    private var vi: View? = null
    private var web: SingleWebViewFragment? = null

    override fun getCurrentView(): View {
        // Throws if called before onCreateView has set the cached view.
        return vi!!
    }

    override fun genUrl(): String {
        return "main/find?school=${school}"
    }

    override fun reloadViews() {
        // Does nothing until onCreateView has created the web fragment; after that it loads a
        // freshly built URL, so a changed school is picked up.
        web?.replaceWithUrl("", genUrl(), false, 1000)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only the first call inflates the layout and attaches the web fragment; later calls
        // return the same view, which keeps the loaded page.
        if (vi == null) {
            vi = inflater.inflate(R.layout.find_layout, null)
            web = SingleWebViewFragment.newInstance("", genUrl(), false, false)
            fragmentManager.beginTransaction().replace(R.id.find_frame, web).commit()
            (vi!!.findViewById(R.id.title_text) as TextView).text = "发现"
            ZhugeioUtil.track("打开发现")
        }
        return vi
    }
}
