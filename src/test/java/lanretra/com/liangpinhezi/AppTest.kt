package lanretra.com.liangpinhezi

import android.app.Activity
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.View
import android.webkit.WebView
import backend.BackendServer
import com.android.volley.RequestQueue
import com.nostra13.universalimageloader.core.ImageLoader
import lanretra.com.liangpinhezi.activity.MajorActivity
import lanretra.com.liangpinhezi.activity.SwipeBackActivity
import lanretra.com.liangpinhezi.application.ModificationApp
import lanretra.com.liangpinhezi.singleton.UserBuffer
import lanretra.com.liangpinhezi.ui_fragment.single_webview.JSInterpreterModel
import lanretra.com.liangpinhezi.util.NetworkUtil
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** Runs the app from its own start, against the backend stand-in reached through the proxy setting. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS talks to the stand-in's https
abstract class AppTest {
    companion object {
        /**
         * One backend per JVM, created on first use. Port 0 takes any free port.
         */
        val backend: BackendServer by lazy { BackendServer.start(0) }
        const val SEED_USER = "13800000001"
        const val SEED_PASSWORD = "secret1"

        /** Before the app starts, so that its start-up requests reach the stand-in too. */
        @JvmStatic
        @BeforeClass
        fun useBackend() = backend.useAsProxy()
    }

    /** Without the backend's proxy the app's requests fail as with no network; [online] puts it back. */
    fun offline() = listOf("http", "https").forEach { System.setProperty("$it.proxyPort", "1") }

    /**
     * Runs after every test, so an offline test doesn't leave later tests without network.
     */
    @After
    fun online() = backend.useAsProxy()

    /** Image Loader is one static object, but each test's app starts it again with its own cache folder. */
    @After
    fun stopImageLoader() = ImageLoader.getInstance().destroy()

    /** Idles the main looper until [done] holds, for at most [ms] milliseconds. */
    fun waitFor(ms: Long = 30000, what: String = "condition", done: () -> Boolean) {
        // The deadline is fixed once. Each round idles the main looper first, so posted work runs
        // before the check.
        val end = System.currentTimeMillis() + ms
        while (true) {
            idle()
            if (done()) return
            // Checked after done(), so a condition that holds at the deadline still passes.
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            // Gives network threads time between rounds.
            Thread.sleep(20)
        }
    }

    /** Logs the seed user in through UserBuffer, as the login screen does. */
    fun login(user: String = SEED_USER, password: String = SEED_PASSWORD) {
        var done = false
        // A login error throws AssertionError and fails the test.
        UserBuffer.instance.login(user, password, { done = true }, { throw AssertionError(it) })
        waitFor(what = "login") { done }
    }

    fun startApp(): ActivityController<MajorActivity> {
        // setup runs create, start and resume; idle then runs what they posted.
        val c = Robolectric.buildActivity(MajorActivity::class.java).setup()
        idle()
        return c
    }

    /** Follows the next activity the app started from [from] and brings it up, with its controller. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): ActivityController<T> {
        val intent = shadowOf(from).nextStartedActivity
        // Fails unless the next started activity is of the expected class.
        assertTrue("expected ${type.simpleName}, got $intent", intent?.component?.className == type.name)
        return Robolectric.buildActivity(type, intent).setup().also { idle() }
    }

    /** Follows the next activity the app started from [from] and brings it up. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T = follow(from, type).get()

    fun swipeBack(from: Activity): SwipeBackActivity = next(from, SwipeBackActivity::class.java)

    fun shown(activity: FragmentActivity, id: Int = R.id.main_frame): Fragment? =
            activity.supportFragmentManager.findFragmentById(id)

    /** The page's bridge object of a WebView, as the page would call it. */
    fun bridge(web: WebView) = shadowOf(web).getJavascriptInterface("androidJS") as JSInterpreterModel

    /** URLs of the app's requests that carry the bearer token, as they finish (NetworkUtil keeps the queue of the JVM's first app). */
    fun authorized() = mutableListOf<String>().also { l ->
        val util = NetworkUtil::class.java.getDeclaredField("queue").apply { isAccessible = true }.get(null) as RequestQueue
        // The set drops a duplicate when both are one queue. Listeners are added on every call and
        // never removed.
        setOf(ModificationApp.getInstance().requestQueue, util).forEach { q ->
            q.addRequestFinishedListener(RequestQueue.RequestFinishedListener<Any> { if ("Authorization" in it.headers) l += it.url })
        }
    }

    /** "url body" of each request still in the app's Volley queue (a request leaves it once answered). */
    fun queued() = mutableListOf<String>().also { l ->
        ModificationApp.getInstance().requestQueue.cancelAll(RequestQueue.RequestFilter { l += "${it.url} ${it.body?.let { b -> String(b) }}"; false })
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /** Waits until [text] is the latest toast. */
    fun toast(text: String) = waitFor(what = "toast $text") { lastToast() == text }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Taps [v] and lets the main looper run what the tap posted. */
    fun tap(v: View?) { v!!.performClick(); idle() }

    /** Calls the page's bridge from another thread, as a WebView does; what the call throws fails the test. */
    fun fromPage(call: () -> Unit) {
        var thrown: Throwable? = null
        // Exceptions from the other thread are kept and rethrown here, so they fail the test.
        Thread { try { call() } catch (e: Throwable) { thrown = e } }.run { start(); join() }
        thrown?.let { throw it }
    }

    /** The page of the home tab. */
    fun home(major: Activity): WebView = webIn(major.findViewById(R.id.major_frame))!!

    /** The WebView on screen inside [view] (a page fragment keeps a stack of them). */
    fun webIn(view: View): WebView? = when {
        // Only a shown WebView counts. Children are scanned from last to first, so the top of a
        // stack is found.
        view is WebView -> if (view.isShown) view else null
        view is android.view.ViewGroup -> (view.childCount - 1 downTo 0).asSequence().mapNotNull { webIn(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }
}
