package lanretra.com.liangpinhezi

import android.app.Activity
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.tencent.mm.sdk.modelmsg.SendMessageToWX
import com.tencent.mm.sdk.openapi.WXAPIFactory
import lanretra.com.liangpinhezi.activity.ChatActivity
import lanretra.com.liangpinhezi.activity.MapActivity
import lanretra.com.liangpinhezi.activity.PostReplyActivity
import lanretra.com.liangpinhezi.activity.SwipeBackActivity
import lanretra.com.liangpinhezi.bonus.CommonDialogWebView
import lanretra.com.liangpinhezi.singleton.SchoolUtil
import lanretra.com.liangpinhezi.singleton.UserBuffer
import lanretra.com.liangpinhezi.top_fragment.BuyFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.net.HttpURLConnection
import java.net.URL

/** J1 start, J17 web page host, J18 bridge calls, J21 reward check. */
class StartTest : AppTest() {
    /**
     * Calls back into the page also arrive here as javascript: URLs, so one accessor covers both
     * page loads and callbacks.
     */
    private fun lastJs(web: WebView) = shadowOf(web).lastLoadedUrl

    /** J1: the home tab shows the saved school; a tab switch asked from the bridge thread lands on the UI thread. */
    @Test
    fun startShowsTabsAndSwitchesFromTheBridgeThread() {
        login()
        val major = startApp().get()
        assertEquals("华中科技大学", major.findViewById<TextView>(R.id.text_school).text.toString())
        assertTrue(lastJs(home(major)).contains("api/homePage2"))
        // openBuy runs off the UI thread here, so the tab switch can only be observed after
        // waiting.
        fromPage { bridge(home(major)).openBuy(0) }
        waitFor(what = "buy tab") { major.supportFragmentManager.fragments.any { it is BuyFragment && it.isVisible } }
    }

    /** J17: a page opens a page screen; its title from the bridge thread, its stack, refresh=false, the error page, the back key to the page and the home page without top bar. */
    @Test
    fun pageHostKeepsItsStackAndHandsTheBackKeyToThePage() {
        login()
        val major = startApp().get()
        assertNull("hasTop=false drops the top bar", major.findViewById<android.view.ViewGroup>(R.id.mf_frame).findViewById<TextView>(R.id.back_arrow))
        bridge(home(major)).startPage("活动", "main/activity")
        val page = swipeBack(major)
        val web = webIn(page.window.decorView)!!
        assertEquals("活动", page.findViewById<TextView>(R.id.title_text).text.toString())
        assertTrue(lastJs(web).endsWith("main/activity"))
        fromPage { bridge(web).changeTitle("校园活动") }
        waitFor(what = "new title") { page.findViewById<TextView>(R.id.title_text).text.toString() == "校园活动" }
        fromPage { bridge(web).changeUrl("第二页", "main/second?refresh=false", true) }
        waitFor(what = "second page") { lastJs(web).contains("main/second") }
        assertFalse(page.findViewById<SwipeRefreshLayout>(R.id.refresh).isEnabled)
        // A load failure on the second page swaps in the bundled error page, which the assertion
        // below checks.
        shadowOf(web).webViewClient.onReceivedError(web, -2, "offline", lastJs(web))
        assertEquals("file:///android_asset/html/error.html", lastJs(web))
        // Back pops the page stack past the error page to the first page, whose URL has no
        // refresh=false, so pull-to-refresh comes back on.
        page.onBackPressed()
        assertTrue(lastJs(web).endsWith("main/activity"))
        assertTrue(page.findViewById<SwipeRefreshLayout>(R.id.refresh).isEnabled)
        // With the back type registered, the back key is handed to the page as back() and the
        // screen stays open.
        bridge(web).registerBackType(true)
        page.onBackPressed()
        assertEquals("javascript:back()", lastJs(web))
        assertFalse(page.isFinishing)
        // Turning it off again leaves one page on the stack, so the next back press finishes the
        // screen.
        bridge(web).registerBackType(false)
        page.onBackPressed()
        assertTrue(page.isFinishing)
    }

    /** J17: a page going back more pages than the screen's stack holds closes the screen. */
    @Test
    fun backPagesPastTheFirstPageClosesTheScreen() {
        val major = startApp().get()
        bridge(home(major)).startPage("活动", "main/activity")
        val page = swipeBack(major)
        val web = webIn(page.window.decorView)!!
        fromPage { bridge(web).changeUrl("第二页", "main/second", true) }
        waitFor(what = "second page") { lastJs(web).contains("main/second") }
        // Only two pages are on the stack, so going back three runs past the first and closes the
        // screen.
        fromPage { bridge(web).backPages(3) }
        waitFor(what = "screen closed") { page.isFinishing }
    }

    /** J17: a result string goes back into the page as jsOnResponse, a pay result as successPay()/failPay(). */
    @Test
    fun resultsGoBackIntoThePage() {
        login()
        val major = startApp().get()
        val web = home(major)
        bridge(web).openPostReply("评论", "发送", "说点什么", "jsOnResponse")
        // The request is peeked, not taken, so the same intent can be replayed into receiveResult
        // after next() opens the reply screen.
        val request = shadowOf(major).peekNextStartedActivity()
        val reply = next(major, PostReplyActivity::class.java)
        reply.findViewById<EditText>(R.id.reply_content).setText("it's fine")
        reply.findViewById<TextView>(R.id.save).performClick()
        shadowOf(major).receiveResult(request, shadowOf(reply).resultCode, shadowOf(reply).resultIntent)
        // The quote in the reply is escaped so the single-quoted JavaScript argument stays one
        // string: it's fine becomes 'it\'s fine'.
        assertEquals("javascript:jsOnResponse('it\\'s fine')", lastJs(web))
        for ((answer, js) in listOf("pay:success" to "successPay()", "pay:fail" to "failPay()")) {
            // Each round opens a fresh pay request, and nextStartedActivity takes it off the
            // queue, so the two answers never share an intent.
            bridge(web).openOnlinePay("{\"_id\":\"o1\",\"payString\":\"100\"}")
            // The pay answer travels back as the SwipeBackActivity.RESULT extra, and the host maps
            // it to the page function.
            shadowOf(major).receiveResult(shadowOf(major).nextStartedActivity, Activity.RESULT_OK, Intent().putExtra(SwipeBackActivity.RESULT, answer))
            assertEquals("javascript:$js", lastJs(web))
        }
    }

    /** J18: the bridge opens the service chat, a user chat, the dialer, the map, the message list and WeChat sharing. */
    @Test
    fun bridgeCallsOpenScreensAndServices() {
        login()
        val major = startApp().get()
        val js = bridge(home(major))
        js.openContactWithCpdaxue()
        // The service chat is opened asynchronously, so the test polls the queue until the
        // ChatActivity intent appears.
        waitFor(what = "service chat") { shadowOf(major).peekNextStartedActivity()?.component?.className == ChatActivity::class.java.name }
        val chat = next(major, ChatActivity::class.java)
        assertEquals("华科客服", chat.findViewById<TextView>(R.id.title_text).text.toString())
        js.openChatToUser("{\"_id\":\"u2\",\"nickname\":\"小明\"}")
        // The chat intent carries only the _id from the JSON as its id extra, not the nickname.
        assertEquals("u2", shadowOf(major).nextStartedActivity.getStringExtra("id"))
        js.callphone("10086")
        assertEquals("tel:10086", shadowOf(major).nextStartedActivity.dataString)
        js.startMap("main/map")
        assertEquals("地图", next(major, MapActivity::class.java).findViewById<TextView>(R.id.title_text).text.toString())
        js.openChatList()
        assertEquals(SwipeBackActivity.Message, shadowOf(major).nextStartedActivity.getIntExtra("type", -1))
        js.shareSomething("标题", "描述", "images/logo.png", "http://www.app.example/share")
        waitFor(what = "share sheet") { ShadowAlertDialog.getLatestAlertDialog() != null }
        // Tapping item 1 of the share sheet is what produces the SendMessageToWX request checked
        // below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        waitFor(what = "WeChat request") { WXAPIFactory.lastRequest() is SendMessageToWX.Req }
        val req = WXAPIFactory.lastRequest() as SendMessageToWX.Req
        assertEquals("标题", req.message.title)
        assertEquals(0, req.scene)
    }

    /** J21: nothing is asked when logged out; an `_id` opens CommonDialogWebView, which dialogDismiss() closes. */
    @Test
    fun rewardCheckOpensTheDialogOnlyWhenEarned() {
        login()
        val token = UserBuffer.instance.user!!.token
        val major = startApp().get()
        // The post is made while still logged in, so a reward is due once the user logs back in.
        postSomethingToday(token)
        UserBuffer.instance.logout()
        bridge(home(major)).requestHasProfit("{\"action\":\"post\"}")
        waitFor(what = "idle") { true }
        assertTrue(backend.records("profits").isEmpty())
        login()
        bridge(home(major)).requestHasProfit("{\"action\":\"post\"}")
        waitFor(what = "reward dialog") { major.supportFragmentManager.fragments.any { it is CommonDialogWebView } }
        val dialog = major.supportFragmentManager.fragments.first { it is CommonDialogWebView } as CommonDialogWebView
        // Logging in again makes the same call create exactly one profit record, whose _id the
        // dialog page must carry.
        assertEquals(1, backend.records("profits").size)
        assertTrue(shadowOf(dialog.view!!.findViewById<WebView>(R.id.o_frame)).lastLoadedUrl.contains("api/renderProfitPage?id=" + backend.records("profits")[0].getString("_id")))
        // The dialog's own WebView bridge closes it, so the test uses that bridge rather than
        // dismissing the fragment directly.
        bridge(dialog.view!!.findViewById<WebView>(R.id.o_frame)).dialogDismiss()
        waitFor(what = "dialog closed") { major.supportFragmentManager.fragments.none { it is CommonDialogWebView } }
    }

    /** Publishes a post for the logged-in user straight on the stand-in, so today's reward is due. */
    private fun postSomethingToday(token: String) {
        val c = URL("http://www.app.example/information").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.setRequestProperty("Authorization", "Bearer $token")
        c.outputStream.use { it.write("{\"type\":\"公告\",\"name\":\"今天的公告\",\"category\":\"5a5000000000000000000012\"}".toByteArray()) }
        // A status of 200 confirms the post was stored before the reward check relies on it.
        assertEquals(200, c.responseCode)
    }
}
