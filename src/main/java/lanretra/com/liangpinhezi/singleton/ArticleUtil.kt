/*
 * Keeps one "yyyy-MM-dd" day string in the app's default shared preferences. setToday stores the
 * current day, and getPreviousDate reads it back.
 */
package lanretra.com.liangpinhezi.singleton

import android.content.SharedPreferences
import lanretra.com.liangpinhezi.application.ModificationApp
import org.jetbrains.anko.defaultSharedPreferences
import java.text.SimpleDateFormat
import java.util.Date

class ArticleUtil private constructor() {
    companion object {
        val instance: ArticleUtil by lazy { ArticleUtil() }
    }

    private val ShowDate = "ShowDate"
    private val preference: SharedPreferences by lazy {
        ModificationApp.getInstance().defaultSharedPreferences
    }

    fun getPreviousDate(): String {
        // Before setToday has ever run, this returns an empty string.
        return if (!preference.contains(ShowDate)) "" else preference.getString(ShowDate, "")
    }

    fun setToday() {
        // SimpleDateFormat uses the device's default time zone, so the stored day follows local
        // time.
        @Suppress("SpellCheckingInspection")
        preference.edit().putString(ShowDate, SimpleDateFormat("yyyy-MM-dd").format(Date())).apply()
    }
}
