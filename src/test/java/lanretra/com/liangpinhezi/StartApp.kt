package lanretra.com.liangpinhezi

import android.widget.TextView
import lanretra.com.liangpinhezi.singleton.SchoolUtil
import lanretra.com.liangpinhezi.singleton.UserBuffer
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The app's start (not a test: Surefire's default includes skip it). Starts the backend stand-in,
 * points the app at it, brings up ModificationApp and MajorActivity, and prints the first screen.
 * Run with `mvn -q test -Dtest=StartApp` (add `-Dstart.user=13800000001 -Dstart.password=secret1` to start logged in).
 */
class StartApp : AppTest() {
    /**
     * Not run by the default Surefire includes; `-Dtest=StartApp` selects it by name.
     */
    @Test
    fun start() {
        // Login must come before startApp so the first screen is built for that user. Without
        // start.user it starts logged out; a missing password is sent as "".
        System.getProperty("start.user")?.let { login(it, System.getProperty("start.password", "")) }
        val major = startApp().get()
        val tabs = listOf(R.id.tab_main, R.id.tab_buy, R.id.tab_find, R.id.tab_personal).map { major.findViewById<TextView>(it).text }
        println("Backend stand-in: proxy 127.0.0.1:${backend.port()}")
        println("MajorActivity tabs: $tabs")
        println("User: ${UserBuffer.instance.user?.username ?: "(logged out)"}")
        println("School: ${major.findViewById<TextView>(R.id.text_school).text.ifEmpty { "(none saved)" }}")
        println("Home page loaded: ${webIn(major.findViewById(R.id.major_frame))?.let { shadowOf(it).lastLoadedUrl }}")
        // Prints only when MajorActivity started another screen on launch. type=-1 means that
        // intent carried no "type" extra.
        shadowOf(major).nextStartedActivity?.let { println("Opened next: ${it.component?.shortClassName} type=${it.getIntExtra("type", -1)} (school choice when no school is saved: ${!SchoolUtil.instance.schoolExist})") }
    }
}
