package lanretra.com.liangpinhezi.activity

import lanretra.com.liangpinhezi.ui_fragment.single_webview.SingleWebViewFragment

/**
 * Shows the map page of the extra "url".
 */
class MapActivity : SwipeBackActivity() {
    /**
     * The "url" extra is required; the !! throws without it.
     */
    override fun createFragment() = SingleWebViewFragment.newInstance("地图", intent.getStringExtra("url")!!, false)
}
