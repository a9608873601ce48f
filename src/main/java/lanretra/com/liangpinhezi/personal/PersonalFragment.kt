/*
 * Hosts the personal center as one embedded web page. On the first view creation it inflates the
 * layout, places a SingleWebViewFragment loading genUrl() into the frame and logs an analytics
 * event. Later calls return the same cached root view. Every resume after the first asks the page
 * to reload its data through JavaScript.
 */
package lanretra.com.liangpinhezi.personal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.singleton.ZhugeioUtil
import lanretra.com.liangpinhezi.ui_fragment.BaseFragment
import lanretra.com.liangpinhezi.ui_fragment.single_webview.SingleWebViewFragment

class PersonalFragment: BaseFragment() {
    private var vi: View? = null
    private var web: SingleWebViewFragment? = null
    /**
     * Cleared on the first resume, after which every resume runs the page's refresh script.
     */
    private var first:Boolean = true
    // The first resume comes right after the page was loaded, so only later ones refresh it
    private fun refreshViews() {
        if(first)
            first = false
        else {
            val js = "javascript:refreshInfo()"
            web?.executeJS(js)
        }
    }

    override fun onResume() {
        super.onResume()
        refreshViews()
    }
    /**
     * Holds a value only once onCreateView has run; calling this earlier throws.
     */
    override fun getCurrentView(): View = vi!!

    /**
     * The installed version code goes in the URL itself.
     */
    override fun genUrl(): String = "main/mine?version=${activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode}"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Building only when no view is cached stops a second web fragment from being created and
        // committed when the view is requested again.
        if(vi == null) {
            vi = inflater.inflate(R.layout.personal_layout, null)
            web = SingleWebViewFragment.newInstance("",
                    url = genUrl(),
                    needRefresh = false, hasTop = false)
            fragmentManager.beginTransaction()
                    .replace(R.id.personal_frame, web)
                    .commit()
            (vi!!.findViewById(R.id.title_text) as TextView).text = "个人中心"
            ZhugeioUtil.track("打开个人中心")
        }
        return vi
    }
}
