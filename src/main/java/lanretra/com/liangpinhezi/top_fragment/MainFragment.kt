/*
 * Shows a home screen built from one cached layout. It hosts a web view fragment that loads a
 * home-page URL built from the previous date, the current user id and the school. A header text
 * shows the chosen school's name, and onResume refreshes it. reloadViews reloads the web fragment
 * with a freshly built URL.
 */
package lanretra.com.liangpinhezi.top_fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.singleton.ArticleUtil
import lanretra.com.liangpinhezi.singleton.SchoolUtil
import lanretra.com.liangpinhezi.singleton.UserBuffer
import lanretra.com.liangpinhezi.singleton.ZhugeioUtil
import lanretra.com.liangpinhezi.ui_fragment.BaseFragment
import lanretra.com.liangpinhezi.ui_fragment.single_webview.SingleWebViewFragment
import lanretra.com.liangpinhezi.util.paramsRequestUrl
import lanretra.com.liangpinhezi.util.removeFromChar
import lanretra.com.liangpinhezi.util.startSwitchSchool

class MainFragment : BaseFragment() {

    /**
     * Inflated once and reused, so the lazy views below are only safe to read after onCreateView
     * has run.
     */
    private var vi:View? = null
    private val textSchool by lazy { vi!!.findViewById(R.id.text_school) as TextView }
    private val messageBadge by lazy{vi!!.findViewById(R.id.message_badge) as TextView}

    private var web:SingleWebViewFragment? = null

    override fun badgeView(): TextView {
        return messageBadge
    }

    override fun getCurrentView(): View {
        return vi!!
    }

    override fun genUrl(): String {

        return ("https://www.campus-host.example/" + "api/homePage2").paramsRequestUrl(
                mapOf("showDate" to ArticleUtil.instance.getPreviousDate(),
                        "user" to UserBuffer.instance.user?._id,"school" to getSchool()))
    }

    override fun reloadViews() {
        web?.replaceWithUrl("",genUrl(),false,1000)
    }

    private fun switchSchool(){
        var showName:String = SchoolUtil.instance.school.removeFromChar('(')
        showName = showName.removeFromChar('（')
        // An empty name falls back to the placeholder label; the 16sp size below is applied only
        // to names of six characters or fewer.
        if (showName.isEmpty()) showName = "选择学校"
        textSchool.text = showName
        if (showName.length<=6) textSchool.textSize = 16f
    }

    override fun onResume() {
        super.onResume()
        switchSchool()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only the first call inflates the view, adds the web fragment, logs the open event and,
        // if no school exists, starts the school picker.
        if (vi == null) {
            vi = inflater.inflate(R.layout.main_layout, null)
            web = SingleWebViewFragment.newInstance("",genUrl(),false, false)
            fragmentManager.beginTransaction().replace(R.id.mf_frame, web).commitAllowingStateLoss()

            ZhugeioUtil.track("打开首页")

            if(!SchoolUtil.instance.schoolExist) activity.startSwitchSchool()
        }
        // The cached view is reused, so detach it from any previous parent first
        val p = vi!!.parent
        (p as? ViewGroup)?.removeView(vi)
        return vi!!
    }
}
