/*
 * Keeps four tab fragments in major_frame and switches between them by hiding and showing, so a
 * tab keeps its state once added. showIndex is the single switch used by tab clicks, by
 * changeBaseIndex and at start, and index tracks the shown tab. onResume reloads the added
 * fragments when the school changed since the last resume, then refreshes the unread badge on the
 * first tab. Results from screens opened for a result go to every visible fragment that accepts a
 * string.
 */
package lanretra.com.liangpinhezi.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.TextView
import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.chat.Chat
import lanretra.com.liangpinhezi.chat.Comment
import lanretra.com.liangpinhezi.information.FindFragment
import lanretra.com.liangpinhezi.interfaces.ChangeFragmentListener
import lanretra.com.liangpinhezi.interfaces.IReceiveString
import lanretra.com.liangpinhezi.personal.PersonalFragment
import lanretra.com.liangpinhezi.singleton.AppCheck
import lanretra.com.liangpinhezi.singleton.ChatUtil
import lanretra.com.liangpinhezi.singleton.SchoolUtil
import lanretra.com.liangpinhezi.top_fragment.BuyFragment
import lanretra.com.liangpinhezi.top_fragment.MainFragment
import lanretra.com.liangpinhezi.ui_fragment.BaseFragment
import org.jetbrains.anko.onClick

/**
 * The main screen: the four tabs 0 MainFragment, 1 BuyFragment, 2 FindFragment, 3 PersonalFragment.
 */
class MajorActivity : FragmentActivity(), ChangeFragmentListener {
    private val fragments = arrayOf<BaseFragment>(MainFragment(), BuyFragment(), FindFragment(), PersonalFragment())
    private val tabs by lazy {
        arrayOf(R.id.tab_main, R.id.tab_buy, R.id.tab_find, R.id.tab_personal).map { findViewById<TextView>(it) }
    }
    /**
     * -1 until the first showIndex, so that first call has nothing to hide.
     */
    private var index = -1
    /**
     * The school seen at the previous onResume; it is null before the first resume, so the first
     * resume never reloads.
     */
    private var school: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.major_layout)
        tabs.forEachIndexed { i, tab -> tab.onClick { showIndex(i) } }
        showIndex(0)
        ChatUtil.instance.fixChatNotReceive { refreshBadge() }
    }

    override fun onResume() {
        super.onResume()
        AppCheck.checkLoginStatus(this)
        val now = SchoolUtil.instance.school
        // For example, school "A" at the last resume and "B" now reloads every added tab; the same
        // school or a first resume reloads nothing.
        if (school != null && school != now)
            fragments.filter { it.isAdded }.forEach { it.reloadViews() }
        school = now
        refreshBadge()
    }

    private fun showIndex(i: Int) {
        // Clicking the tab already shown does nothing.
        if (i == index)
            return
        val transaction = supportFragmentManager.beginTransaction()
        if (index >= 0)
            transaction.hide(fragments[index])
        // A fragment is added only the first time it is chosen; after that it is shown again from
        // hidden.
        if (fragments[i].isAdded)
            transaction.show(fragments[i])
        else
            transaction.add(R.id.major_frame, fragments[i])
        transaction.commit()
        tabs.forEachIndexed { n, tab -> tab.setTextColor(resources.getColor(if (n == i) R.color.theme_green else R.color.grey)) }
        index = i
    }

    /**
     * The page's bridge calls this from its own thread, so the switch is posted to the UI thread.
     */
    override fun changeBaseIndex(index: Int) {
        runOnUiThread { showIndex(index) }
    }

    private fun refreshBadge() {
        val unread = Chat.getUnreadNumberByUser(null) + Comment.getUnreadNumber()
        // The badge lives in the first tab's view, so nothing changes before that view exists. The
        // count is chat unread plus comment unread, for example 2 + 3 shows "5". A total of 0
        // hides the badge with INVISIBLE, which keeps its space.
        if (fragments[0].view != null)
            fragments[0].badgeView()?.apply {
                text = "$unread"
                visibility = if (unread > 0) View.VISIBLE else View.INVISIBLE
            }
    }

    /**
     * A result asked for by a tab's page goes back to the page that is on screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val result = data?.getStringExtra(SwipeBackActivity.RESULT) ?: return
        // Data without a RESULT string returns early. Otherwise every fragment that implements
        // IReceiveString and whose view is shown gets the string.
        supportFragmentManager.fragments?.filter { it is IReceiveString && it.view?.isShown == true }
                ?.forEach { (it as IReceiveString).onReceiveString(result) }
    }
}
