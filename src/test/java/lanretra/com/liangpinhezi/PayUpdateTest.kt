package lanretra.com.liangpinhezi

import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.webkit.WebView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.tencent.mm.sdk.modelpay.PayReq
import com.tencent.mm.sdk.openapi.WXAPIFactory
import com.tencent.mm.sdk.openapi.WXPayStandIn
import java.io.File
import lanretra.com.liangpinhezi.activity.MajorActivity
import lanretra.com.liangpinhezi.alert.DownloadAppDialog
import lanretra.com.liangpinhezi.alert.UpdateAlertDialog
import lanretra.com.liangpinhezi.ui_fragment.SimplePayFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J19 online pay, J20 update check. */
class PayUpdateTest : AppTest() {

    /** Opens the pay screen for an order from the page, taps pay and hands the screen's result back as Android would. */
    private fun pay(major: MajorActivity, web: WebView, order: String): String? {
        // The order needs both _id and payString; the screen shows payString as the amount.
        bridge(web).openOnlinePay("""{"_id":"$order","payString":"1"}""")
        // Peek leaves the request queued. Its intent is kept so the pay screen's result can be
        // routed back to major at the end.
        val request = shadowOf(major).peekNextStartedActivityForResult()!!
        val screen = swipeBack(major)
        assertTrue(shown(screen) is SimplePayFragment)
        assertEquals("1", screen.findViewById<TextView>(R.id.pay_info).text.toString())
        screen.findViewById<TextView>(R.id.pay_button).performClick()
        // The screen answers by finishing itself, so finishing marks that the answer is in.
        waitFor(what = "pay answer") { screen.isFinishing }
        // This delivers the result to major as onActivityResult. Major then tells the page by
        // loading a javascript: URL into the WebView.
        shadowOf(major).receiveResult(request.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        return shadowOf(web).lastLoadedUrl
    }

    /** J19: the prepay is stored, WeChat gets its PayReq and the unpaid answer reaches the page as failPay(); a paid one as successPay(). */
    @Test
    fun onlinePayAnswersThePage() {
        login()
        val major = startApp().get()
        val web = home(major)
        // Earlier starts are cleared so the peek in pay() finds the pay screen.
        shadowOf(major).clearNextStartedActivities()
        assertEquals("javascript:failPay()", pay(major, web, "order-j19"))
        val prepay = backend.records("prepays").last()
        assertEquals("order-j19", prepay.getString("order"))
        // payString "1" becomes a total_fee of 1.
        assertEquals(1L, prepay.getLongValue("total_fee"))
        assertEquals("5a1000000000000000000001", prepay.getString("user"))
        assertEquals(prepay.getString("prepayid"), (WXAPIFactory.lastRequest() as PayReq).prepayId)
        WXPayStandIn.answerPaid(true)
        try {
            assertEquals("javascript:successPay()", pay(major, web, "order-j19b"))
        } finally {
            WXPayStandIn.answerPaid(false)
        }
    }

    /** J19 rule: an order without _id or payString (or not JSON) opens nothing. */
    @Test
    fun incompleteOrderOpensNothing() {
        login()
        val major = startApp().get()
        // Clearing makes the null check below mean none of the three calls started a screen.
        shadowOf(major).clearNextStartedActivities()
        val page = bridge(home(major))
        page.openOnlinePay("""{"payString":"1"}""")
        page.openOnlinePay("""{"_id":"order-x"}""")
        page.openOnlinePay("order-x")
        assertNull(shadowOf(major).nextStartedActivity)
    }

    private fun updateDialog(major: MajorActivity): AlertDialog {
        bridge(home(major)).updateAPP()
        var dialog: AlertDialog? = null
        waitFor(30000, "update dialog") { // the first dialog of a JVM takes seconds to inflate
            // Only a showing AlertDialog counts; the fragment can exist before its dialog is up.
            dialog = major.supportFragmentManager.fragments.filterIsInstance<UpdateAlertDialog>()
                    .mapNotNull { it.dialog as? AlertDialog }.firstOrNull { it.isShowing }
            dialog != null
        }
        return dialog!!
    }

    /** J20: a newer version shows its description; confirming downloads the stand-in's file to 100% and asks the installer to open it. */
    @Test
    fun newerVersionDownloadsAndOpensTheInstaller() {
        login()
        val major = startApp().get()
        shadowOf(major).clearNextStartedActivities()
        val dialog = updateDialog(major)
        assertEquals("1.1 版本更新：\n1. 信息发布更流畅\n2. 修复若干问题", (dialog.findViewById(android.R.id.message) as TextView).text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Peek, not take, so the install intent is still queued for the check after the download.
        waitFor(what = "installer") { shadowOf(major).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val download = major.supportFragmentManager.fragments.filterIsInstance<DownloadAppDialog>().single()
        waitFor(what = "progress 100") { download.progress.progress == 100 }
        val install = shadowOf(major).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        val apk = javaClass.getResourceAsStream("/backend/liangpinhezi-1.1.apk")!!.readBytes()
        assertArrayEquals(apk, File(install.data!!.path!!).readBytes())
    }

    /** J20 rules: no newer version toasts 您已经是最新版本了; declining an optional update keeps the screen, declining a forced one closes it. */
    @Test
    fun noUpdateToastsAndOnlyADeclinedForcedUpdateCloses() {
        // setLatestApp returns the record it replaces. An empty one stands during login and start,
        // and the finally restores the seed for later tests.
        val seed = backend.setLatestApp(JSONObject())
        try {
            login()
            val major = startApp().get()
            // A clone with versionCode 1 gives no newer version, so the check toasts instead of
            // showing the dialog.
            backend.setLatestApp((seed.clone() as JSONObject).fluentPut("versionCode", 1))
            bridge(home(major)).updateAPP()
            waitFor(what = "toast") { lastToast() == "您已经是最新版本了" }

            backend.setLatestApp(seed)
            updateDialog(major).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            // Declining removes the dialog fragment; only then is isFinishing meaningful.
            waitFor { major.supportFragmentManager.fragments.none { it is UpdateAlertDialog } }
            assertFalse(major.isFinishing)

            // The same version with force true turns declining into closing the screen.
            backend.setLatestApp((seed.clone() as JSONObject).fluentPut("force", true))
            updateDialog(major).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            waitFor(what = "forced update declined") { major.isFinishing }
        } finally {
            backend.setLatestApp(seed)
        }
    }
}
