package lanretra.com.liangpinhezi

import lanretra.com.liangpinhezi.activity.SwipeBackActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J1 on a fresh install (its own JVM, so no school is saved or cached). */
class FirstStartTest : AppTest() {
    /** J1: with no school saved the school choice opens. */
    @Test
    fun withNoSchoolTheSchoolChoiceOpens() {
        val major = startApp().get()
        // -1 when the extra is missing, so a start without a type fails.
        assertEquals(SwipeBackActivity.Switch_School, shadowOf(major).nextStartedActivity.getIntExtra("type", -1))
    }
}
