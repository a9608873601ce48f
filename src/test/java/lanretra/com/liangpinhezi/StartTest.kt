package lanretra.com.liangpinhezi

import android.widget.TextView
import lanretra.com.liangpinhezi.activity.SwipeBackActivity
import lanretra.com.liangpinhezi.singleton.SchoolUtil
import lanretra.com.liangpinhezi.singleton.UserBuffer
import lanretra.com.liangpinhezi.top_fragment.BuyFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J1 start, J17 web page host, J18 bridge calls, J21 reward check. */
class StartTest : AppTest() {
    @Test
    fun startShowsTabsAndSwitchesFromTheBridgeThread() {
        login()
        val major = startApp().get()
        assertEquals("华中科技大学", major.findViewById<TextView>(R.id.text_school).text.toString())
        val home = webIn(major.findViewById(R.id.major_frame))!!
        assertNotNull(shadowOf(home).lastLoadedUrl)
        val thread = Thread { bridge(home).openBuy(0) }
        thread.start(); thread.join()
        waitFor(what = "buy tab") { major.supportFragmentManager.fragments.any { it is BuyFragment && it.isVisible } }
    }

    @Test
    fun withNoSchoolTheSchoolChoiceOpens() {
        SchoolUtil.instance.removeSchool()
        UserBuffer.instance.logout()
        val major = startApp().get()
        val choice = org.robolectric.Shadows.shadowOf(major).nextStartedActivity
        assertEquals(SwipeBackActivity.Switch_School, choice.getIntExtra("type", -1))
    }
}
