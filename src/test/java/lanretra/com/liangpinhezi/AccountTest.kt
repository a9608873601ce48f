/*
 * Robolectric tests that drive the account screens through their views, as a user would: login,
 * registration, password recovery, personal details and the editing of one profile field. Each
 * test reaches its screen through loginScreen or personalDetail, taps and types, and then checks
 * toasts, the UserBuffer session and its preferences, and the records that the backend helper of
 * AppTest keeps. Checks right after a tap use lastToast, because local validation toasts at once.
 * Server answers arrive later, so those checks go through toast or waitFor.
 */
package lanretra.com.liangpinhezi

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import lanretra.com.liangpinhezi.activity.SwipeBackActivity
import lanretra.com.liangpinhezi.alert.CommonAlertDialog
import lanretra.com.liangpinhezi.alert.FullScreenImageView
import lanretra.com.liangpinhezi.alert.UserCPDialog
import lanretra.com.liangpinhezi.login.FindPasswordFragment
import lanretra.com.liangpinhezi.login.LoginFragment
import lanretra.com.liangpinhezi.login.Register_2
import lanretra.com.liangpinhezi.personal.ChangePropertyFragment
import lanretra.com.liangpinhezi.personal.PersonalDetailFragment
import lanretra.com.liangpinhezi.personal.PersonalFragment
import lanretra.com.liangpinhezi.personal.PersonalLineView
import lanretra.com.liangpinhezi.singleton.PhoneUniqueUtil
import lanretra.com.liangpinhezi.singleton.UserBuffer
import lanretra.com.liangpinhezi.util.startLogin
import lanretra.com.liangpinhezi.util.toHttpImageUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.net.URL

/** J2 log in, J3 register, J4 find password, J5 personal details, J6 change one profile field. */
class AccountTest : AppTest() {
    private fun FragmentActivity.text(id: Int, s: String) = findViewById<TextView>(id).setText(s)
    /**
     * AppTest.tap clicks and then idles the main looper, so whatever the click posted has run
     * before the next line.
     */
    private fun FragmentActivity.tap(id: Int) = tap(findViewById(id))
    /**
     * Throws NoSuchElementException when no user record has that phone.
     */
    private fun user(phone: String) = backend.records("users").first { it.getString("phone") == phone }
    /**
     * Takes the last showing AlertDialog among the CommonAlertDialog fragments and throws if none
     * is showing, so awaitDialog must come first.
     */
    private fun dialog(a: FragmentActivity) = a.supportFragmentManager.fragments.filterIsInstance<CommonAlertDialog>().mapNotNull { it.dialog as AlertDialog? }.last { it.isShowing }
    private fun awaitDialog(a: FragmentActivity) = waitFor(what = "dialog") { a.supportFragmentManager.fragments.any { it is CommonAlertDialog && it.dialog?.isShowing == true } }

    /** The login screen, opened as the app does with startLogin(). */
    private fun loginScreen(): SwipeBackActivity {
        // UserBuffer.instance is one object for the whole JVM, so a session left by an earlier
        // test is dropped first.
        UserBuffer.instance.logout()
        val major = startApp().get()
        // The device id must exist before login, because the login test checks that the account's
        // devices list contains it.
        waitFor(what = "device id") { PhoneUniqueUtil.instance.getPhoneUnique().isNotEmpty() }
        major.startLogin()
        return swipeBack(major).also { assertTrue(shown(it) is LoginFragment) }
    }

    /** The personal details screen, opened from the personal tab's page (openUserDetail). */
    private fun personalDetail(): SwipeBackActivity {
        // The seed user is logged in before the app starts, so the personal tab opens with a
        // session.
        login()
        val major = startApp().get()
        major.tap(R.id.tab_personal)
        val tab = major.supportFragmentManager.fragments.first { it is PersonalFragment }
        val web = webIn(tab.view!!)!!
        // fromPage calls the bridge from another thread, as a WebView does, and rethrows anything
        // the call throws.
        fromPage { bridge(web).openUserDetail() }
        return swipeBack(major).also { assertTrue(shown(it) is PersonalDetailFragment) }
    }

    @Test /** J2: account and password log in over https, the profile is fetched and the session saved. */
    fun logInSavesTheSession() {
        val a = loginScreen()
        // The listeners are registered before the login tap, so the URLs of every authorized
        // request that finishes afterwards are collected.
        val sent = authorized()
        a.text(R.id.edit_account, SEED_USER); a.text(R.id.edit_password, SEED_PASSWORD); a.tap(R.id.btn_login)
        waitFor(what = "login") { a.isFinishing }
        assertTrue(sent.toString(), sent.any { "newLogin" in it } && sent.all { it.startsWith("https://") })
        assertEquals("登陆成功", lastToast())
        assertEquals("李良", UserBuffer.instance.user!!.name)
        assertTrue(UserBuffer.instance.preference.getString("JSONUSER", "")!!.contains("李良"))
        // The account's devices list on the server must now contain this device's id.
        assertTrue(user(SEED_USER).getJSONArray("devices").contains(PhoneUniqueUtil.instance.getPhoneUnique()))
    }

    @Test /** J2: empty account or password toasts; a wrong password shows the server's message. */
    fun logInRefusals() {
        val a = loginScreen()
        // The account is checked before the password, so with both fields empty only the account
        // toast shows.
        a.text(R.id.edit_account, ""); a.text(R.id.edit_password, ""); a.tap(R.id.btn_login)
        assertEquals("请填写用户名", lastToast())
        // The password field is still empty from the step before.
        a.text(R.id.edit_account, SEED_USER); a.tap(R.id.btn_login)
        assertEquals("请填写密码", lastToast())
        a.text(R.id.edit_password, "wrong"); a.tap(R.id.btn_login)
        // A wrong password is refused by the server, so the test waits for the toast instead of
        // reading it at once.
        toast("用户名或密码错误")
        assertNull(UserBuffer.instance.user)
    }

    @Test /** J2: a new device gets the loginWarning, the code row; the sent code lets the login through. */
    fun newDeviceLogInNeedsTheSentCode() {
        val a = loginScreen()
        a.text(R.id.edit_account, "13800000002"); a.text(R.id.edit_password, "secret2"); a.tap(R.id.btn_login)
        waitFor(what = "warning") { a.findViewById<View>(R.id.authLayout).visibility == View.VISIBLE }
        // The warning dialog must be showing before the next tap, or the code row's check would
        // run too early.
        awaitDialog(a)
        a.tap(R.id.btn_login)
        assertEquals("未输入验证码", lastToast())
        a.tap(R.id.send)
        toast("验证码发送成功")
        // lastCode returns the code the server last sent to that phone.
        a.text(R.id.auth, backend.lastCode("13800000002")); a.tap(R.id.btn_login)
        waitFor(what = "login") { a.isFinishing }
        assertEquals("13800000002", UserBuffer.instance.user!!.phone)
    }

    @Test /** J3: code, check, agreement, a short password refused, then newRegister and automatic login. */
    fun registerAndLogIn() {
        val a = loginScreen()
        a.tap(R.id.btn_register)
        a.text(R.id.phone, "13912345678"); a.tap(R.id.send)
        toast("验证码发送成功")
        a.text(R.id.auth, backend.lastCode("13912345678")); a.tap(R.id.next)
        waitFor(what = "Register_2") { shown(a) is Register_2 }
        a.tap(R.id.cp_agree)
        assertTrue(a.supportFragmentManager.fragments.filterIsInstance<UserCPDialog>().single().dialog!!.isShowing)
        a.tap(R.id.register)
        assertEquals("请输入密码", lastToast())
        // "abcd" has 4 characters, one fewer than the minimum of 5. "abcde" below has exactly 5
        // and is accepted.
        a.text(R.id.password, "abcd"); a.tap(R.id.register)
        assertEquals("密码长度至少5位", lastToast())
        // A refused registration must create no user record.
        assertTrue(backend.records("users").none { it.getString("phone") == "13912345678" })
        a.text(R.id.password, "abcde"); a.tap(R.id.register)
        waitFor(what = "register and login") { a.isFinishing }
        assertEquals("abcde", user("13912345678").getString("password"))
        assertEquals("13912345678", UserBuffer.instance.user!!.username)
    }

    @Test /** J3: empty-field toasts; a registered phone offers 去登陆 and 找回密码. */
    fun registerRefusals() {
        val a = loginScreen()
        a.tap(R.id.btn_register)
        a.tap(R.id.send)
        assertEquals("请填写手机号码", lastToast())
        // The phone is filled but the code is empty, so the code toast shows.
        a.text(R.id.phone, "13800000003"); a.tap(R.id.next)
        assertEquals("请填写验证码", lastToast())
        // 13800000003 is already registered, so sending a code shows the dialog instead of
        // sending.
        a.tap(R.id.send)
        awaitDialog(a)
        // The positive button leads back to LoginFragment, and the negative button below leads to
        // FindPasswordFragment.
        tap(dialog(a).getButton(DialogInterface.BUTTON_POSITIVE))
        assertTrue(shown(a) is LoginFragment)
        a.tap(R.id.btn_register); a.text(R.id.phone, "13800000003"); a.tap(R.id.send)
        awaitDialog(a)
        tap(dialog(a).getButton(DialogInterface.BUTTON_NEGATIVE))
        assertTrue(shown(a) is FindPasswordFragment)
    }

    @Test /** J3: leaving the screen before the code's answer arrives drops the answer quietly. */
    fun leavingRegisterBeforeTheCodeAnswer() {
        UserBuffer.instance.logout()
        val major = startApp().get()
        major.startLogin()
        // follow returns the controller, so the test can destroy the screen later.
        val c = follow(major, SwipeBackActivity::class.java)
        c.get().tap(R.id.btn_register); c.get().text(R.id.phone, "13912345670")
        // performClick without idling leaves the code request in flight when the screen is
        // destroyed.
        c.get().findViewById<View>(R.id.send).performClick()
        c.pause().stop().destroy()
        // The test passes when the code has been issued, its request has left the queue, and
        // nothing was thrown on the destroyed screen.
        waitFor(what = "answer") { backend.lastCode("13912345670") != null && queued().none { "verificationCode" in it } }
    }

    @Test /** J4: code sent to the phone, changePassword stores the new password. */
    fun findPassword() {
        val a = loginScreen()
        a.tap(R.id.btn_lookup)
        // edit_email takes the phone number on this screen.
        a.text(R.id.edit_email, "13800000003"); a.tap(R.id.send_auth)
        toast("验证码发送成功")
        a.text(R.id.edit_auth, backend.lastCode("13800000003")); a.text(R.id.edit_password, "newpass3"); a.tap(R.id.btn_finish)
        waitFor(what = "changed") { a.isFinishing }
        assertEquals("修改密码成功", lastToast())
        assertEquals("newpass3", user("13800000003").getString("password"))
    }

    @Test /** J4: a malformed phone (PhoneUtil.authPhone) and empty code or password are refused. */
    fun findPasswordRefusals() {
        val a = loginScreen()
        a.tap(R.id.btn_lookup)
        // The SMS count is recorded first, so the test can check at the end that no refusal sent
        // one.
        val sms = backend.smsLog().size
        // "1380000000" has 10 digits, and PhoneUtil.authPhone needs 11 starting with 1, so it is
        // refused.
        a.text(R.id.edit_email, "1380000000"); a.tap(R.id.send_auth)
        assertEquals("未填写手机号码或手机号码格式不对", lastToast())
        // The finish button checks the same phone with a message different from the send button's.
        a.tap(R.id.btn_finish)
        assertEquals("手机号码未填写或格式错误", lastToast())
        a.text(R.id.edit_email, "13800000003"); a.tap(R.id.btn_finish)
        assertEquals("请填写验证码", lastToast())
        a.text(R.id.edit_auth, "123456"); a.tap(R.id.btn_finish)
        assertEquals("请填写密码", lastToast())
        assertEquals(sms, backend.smsLog().size)
    }

    @Test /** J5: rows from the profile; a new album avatar is cropped square, uploaded and saved as face. */
    fun personalDetailsAndNewAvatar() {
        val a = personalDetail()
        assertEquals("李良", a.findViewById<PersonalLineView>(R.id.name).right.text.toString())
        assertEquals(SEED_USER, a.findViewById<PersonalLineView>(R.id.phone).right.text.toString())
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "album").apply { mkdirs() }
        // A 60x40 PNG is written into the album folder. Choosing the album below is expected to
        // pick it.
        File(dir, "a.png").outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        System.setProperty("galleryfinal.dir", dir.path)
        // The camera permission is not granted, so 拍照 can only request it.
        shadowOf(a.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        a.tap(R.id.user_line)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0) // 拍照, no camera permission yet
        // The CAMERA request is the only effect of 拍照 here: no camera opens.
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(a).lastRequestedPermission?.requestedPermissions?.toList())
        // The listeners are registered before the album choice, so the image upload and the
        // profile update are collected.
        val sent = authorized()
        a.tap(R.id.user_line)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1) // 相册
        toast("更新信息成功")
        assertTrue(sent.toString(), sent.any { "api/image" in it } && sent.all { it.startsWith("https://") })
        val face = user(SEED_USER).getString("face")
        assertTrue(face.startsWith("upload/"))
        // The session's user is refreshed from the server after the upload, so the test waits for
        // the new face.
        waitFor(what = "profile") { UserBuffer.instance.user!!.face == face }
        var bytes = ByteArray(0)
        // The image is read on a separate thread that is joined at once, keeping the network read
        // off the main thread.
        Thread { bytes = URL(face.toHttpImageUrl()).readBytes() }.apply { start(); join() }
        val img = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // The source was 60x40, so equal sides show that the upload was cropped square.
        assertEquals(img.width, img.height)
        a.tap(R.id.head)
        waitFor(what = "full-screen avatar") { a.supportFragmentManager.fragments.any { it is FullScreenImageView } }
        a.tap(R.id.address)
        // The address row starts a web page screen whose "webpage" extra is good/receiver.
        assertEquals("good/receiver", shadowOf(a).nextStartedActivity.getStringExtra("webpage"))
    }

    @Test /** J5: logging out unbinds the cid with the user's token, clears the session, keeps the username. */
    fun logOutUnbindsTheClientId() {
        val a = personalDetail()
        // This intent has the form the push receiver takes, carrying the client id that the app
        // uploads.
        val push = Intent("com.igexin.sdk.action.GETUI_APP_ID").setPackage(a.packageName).putExtra("action", 10002).putExtra("clientid", "cid-account-test")
        var refreshed = false  // the upload's answer fetches the user again; logging out before that ends would let it log back in
        UserBuffer.instance.registerStateChange("test") { refreshed = true }
        a.sendBroadcast(push)
        waitFor(what = "cid uploaded") { user(SEED_USER).getString("cid") == "cid-account-test" && refreshed }
        // Unregistering the callback keeps it from outliving this test.
        UserBuffer.instance.unregisterStateChange("test")
        a.tap(R.id.logout); awaitDialog(a)
        tap(dialog(a).getButton(DialogInterface.BUTTON_POSITIVE))
        assertTrue(a.isFinishing)
        assertNull(UserBuffer.instance.user)
        // Logging out sets the account's cid on the server to an empty string.
        waitFor(what = "cid cleared") { user(SEED_USER).getString("cid") == "" }
        val prefs = UserBuffer.instance.preference
        // The saved profile and password are removed, while the username stays behind for the next
        // login.
        assertFalse(prefs.contains("JSONUSER") || prefs.contains("PASSWORD"))
        assertEquals(SEED_USER, prefs.getString("USERNAME", null))
    }

    @Test /** J6: a profile row opens ChangePropertyFragment; the PUT saves it and the row is refreshed. */
    fun changeOneProfileField() {
        val a = personalDetail()
        a.tap(R.id.nickname)
        // The nickname row opens a second SwipeBackActivity on top of the details screen.
        val change = swipeBack(a)
        assertTrue(shown(change) is ChangePropertyFragment)
        // The edit field starts with the nickname stored on the server.
        assertEquals(user(SEED_USER).getString("nickname"), change.findViewById<TextView>(R.id.value).text.toString())
        change.text(R.id.value, "良良"); change.tap(R.id.save)
        waitFor(what = "saved") { change.isFinishing }
        assertEquals("更新信息成功", lastToast())
        assertEquals("良良", user(SEED_USER).getString("nickname"))
        // The row on the first screen updates once the edit screen has finished.
        waitFor(what = "row refreshed") { a.findViewById<PersonalLineView>(R.id.nickname).right.text.toString() == "良良" }
    }
}
