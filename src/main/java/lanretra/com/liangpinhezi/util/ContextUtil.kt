/*
 * Extension helpers give any Context, Application, FragmentActivity or weak activity reference
 * one-call ways to show toasts, dialogs and notifications, dial a number, read preferences and
 * open screens. Most screen starters build an intent for SwipeBackActivity whose "type" extra
 * picks the screen, with any other extras carrying that screen's input. The web view, pay and
 * post-reply starters use startActivityForResult with SingleWebViewFragment.callbackCode, so the
 * calling activity must be a FragmentActivity and gets the result back under that code. The chat
 * helpers parse a ChatUser from JSON, save it to the database and then open ChatActivity with that
 * user's id.
 */
package lanretra.com.liangpinhezi.util

import android.app.Application
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.widget.Toast
import com.android.volley.Response
import java.lang.ref.WeakReference
import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.activity.ChatActivity
import lanretra.com.liangpinhezi.activity.MapActivity
import lanretra.com.liangpinhezi.activity.PostReplyActivity
import lanretra.com.liangpinhezi.activity.SwipeBackActivity
import lanretra.com.liangpinhezi.alert.PureAlertDialog
import lanretra.com.liangpinhezi.chat.ChatUser
import lanretra.com.liangpinhezi.model.good.GoodCategory
import lanretra.com.liangpinhezi.model.information.Information
import lanretra.com.liangpinhezi.singleton.SchoolUtil
import lanretra.com.liangpinhezi.singleton.UserBuffer
import lanretra.com.liangpinhezi.ui_fragment.single_webview.SingleWebViewFragment
import org.jetbrains.anko.defaultSharedPreferences
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.notificationManager
import org.jetbrains.anko.windowManager

/**
 * Shows a short toast centred on screen with zero x and y offsets, instead of the default bottom
 * position.
 */
fun Application.toastCenter(title: String) {
	val toast = Toast.makeText(this, title, Toast.LENGTH_SHORT)
	toast.setGravity(Gravity.CENTER, 0, 0)
	toast.show()
}

fun FragmentActivity.alertCenter(title: String, message: String) {
	// The third argument is the label of the dialog's single button.
	val alert = PureAlertDialog.newInstance(title, message, "知道啦")
	// A null tag means the dialog fragment cannot later be found by tag.
	alert.show(supportFragmentManager, null)
}

fun Context.screenWidth(): Int = windowManager.defaultDisplay.width

fun Context.screenHeight(): Int = windowManager.defaultDisplay.height

/**
 * The title defaults to the app name, and the ticker text doubles as the body text; a null
 * PendingIntent leaves the notification with no tap action.
 */
fun Context.showNotification(title: String = "诚品大学", ticker: String, pi: PendingIntent?) {
	val notification = Notification.Builder(this)
			.setSmallIcon(R.drawable.logo_100)
			.setTicker(ticker)
			.setContentTitle(title)
			.setContentText(ticker)
			.setWhen(System.currentTimeMillis())
			.setDefaults(Notification.DEFAULT_SOUND)
			.setContentIntent(pi)
			.setAutoCancel(true)
			.build()
	// The fixed id 0 means each new notification replaces the one before it, and auto-cancel
	// removes it when tapped.
	notificationManager.notify(0, notification)
}

fun Context.call(phone: String) {
	// ACTION_DIAL only opens the dialer with the number filled in and does not place the call, so
	// no call permission is needed.
	val i = Intent(Intent.ACTION_DIAL)
	i.data = Uri.parse("tel:" + phone)
	startActivity(i)
}

/**
 * Returns null when the key has never been stored.
 */
fun Context.getPreferenceParameter(key: String) = defaultSharedPreferences.getString(key, null)

fun Context.startLogin() {
	val i = intentFor<SwipeBackActivity>("type" to SwipeBackActivity.LOGIN)
	this.startActivity(i)
}

fun Context.startGoodCategory(category: GoodCategory, initIndex: Int = -1) {
	// initIndex defaults to -1 when the caller gives no starting index.
	val i = intentFor<SwipeBackActivity>("type" to SwipeBackActivity.GOOD_CATEGORY, "category" to category, "initIndex" to initIndex)
	this.startActivity(i)
}

fun Context.startSearch(index: Int) {
	val i = intentFor<SwipeBackActivity>("type" to SwipeBackActivity.SEARCH, "index" to index)
	this.startActivity(i)
}

fun Context.startMyInformation() {
	val i = intentFor<SwipeBackActivity>("type" to SwipeBackActivity.MY_INFORMATION)
	this.startActivity(i)
}

fun Context.startInformationDetail(information: Information) {
	val i = intentFor<SwipeBackActivity>("type" to SwipeBackActivity.INFORMATION, "information" to information)
	this.startActivity(i)
}

fun Context.startEnrollManage(information: String) {
	val i = intentFor<SwipeBackActivity>("type" to SwipeBackActivity.ENROLL_MANAGE, "information" to information)
	this.startActivity(i)
}

fun Context.startMessage(index: Int = 0) {
	val i = intentFor<SwipeBackActivity>("type" to SwipeBackActivity.Message, "index" to index)
	this.startActivity(i)
}

fun Context.startSwitchSchool() {
	val i = intentFor<SwipeBackActivity>("type" to SwipeBackActivity.Switch_School)
	this.startActivity(i)
}

fun Context.startInformationArticle(id: String) {
	val i = intentFor<SwipeBackActivity>("type" to SwipeBackActivity.INFORMATION_ARTICLE, "id" to id)
	this.startActivity(i)
}

fun Context.startInformationHot() {
	val i = intentFor<SwipeBackActivity>("type" to SwipeBackActivity.INFORMATION_HOT)
	this.startActivity(i)
}

fun Context.startArticleList() {
	val i = intentFor<SwipeBackActivity>("type" to SwipeBackActivity.Article_List)
	this.startActivity(i)
}

fun Context.startPersonalDetail() {
	val i = intentFor<SwipeBackActivity>("type" to SwipeBackActivity.Personal_Detail)
	this.startActivity(i)
}

fun Context.startChangeProperty(key: String, hint: String) {
	val i = intentFor<SwipeBackActivity>("type" to SwipeBackActivity.Change_Property, "key" to key, "hint" to hint)
	this.startActivity(i)
}

fun Context.startInformationCategory(category: GoodCategory) {
	val i = intentFor<SwipeBackActivity>("type" to SwipeBackActivity.Inner_Information, "category" to category)
	this.startActivity(i)
}

fun Context.startMyCollect() {
	val i = intentFor<SwipeBackActivity>("type" to SwipeBackActivity.My_Collect)
	this.startActivity(i)
}

fun Context.startRegister() {
	val i = intentFor<SwipeBackActivity>("type" to SwipeBackActivity.Register)
	this.startActivity(i)
}

fun Context.startFindPassword() {
	val i = intentFor<SwipeBackActivity>("type" to SwipeBackActivity.Find_Password)
	this.startActivity(i)
}

fun Context.startChat1V1(user: String) {
	// ChatActivity reads the other user's id from the "id" extra.
	val i = intentFor<ChatActivity>("id" to user)
	this.startActivity(i)
}

fun Context.startSingleWebView(title: String, webpage: String, needRefresh: Boolean = true, right: String = "") {
	// The receiver must be a FragmentActivity, or the cast throws ClassCastException; the result
	// arrives in its onActivityResult under callbackCode.
	val i = intentFor<SwipeBackActivity>("type" to SwipeBackActivity.Single_WebView, "title" to title, "webpage" to webpage, "needRefresh" to needRefresh, "right" to right)
	(this as FragmentActivity).startActivityForResult(i, SingleWebViewFragment.callbackCode)
}

fun Context.startSimplePay(order: String, payString: String) {
	val i = intentFor<SwipeBackActivity>("type" to SwipeBackActivity.Simple_Pay, "order" to order, "payString" to payString)
	(this as FragmentActivity).startActivityForResult(i, SingleWebViewFragment.callbackCode)
}

// Fetches the service chat user for the current school and opens a chat with it, if the activity is still alive.
fun WeakReference<FragmentActivity>.startChatToCpdaxue() {
	// The school name is URL-encoded for the query, and the user id comes from the currently
	// buffered user.
	val url = "https://www.campus-market.example/api/waiter?school=${SchoolUtil.instance.school.toUrlEncoder()}&user=${UserBuffer.instance.user?._id}"
	// The request runs asynchronously; if the response is not valid JSON or yields no ChatUser,
	// the safe-call chain stops and nothing happens.
	HttpUtil.getIdentify(url, Response.Listener<String> {
		it.toSafeJSONObject()?.let { ChatUser.json2ChatUser(it) }?.let {
			// The user is saved even when the activity is gone, since get() is only checked on the
			// next line and returns null once the activity has been collected.
			it.saveUserToDB()
			get()?.startChat1V1(it.modelID!!)
		}
	})
}

fun Context.startChatToUser(json: String) {
	val user = json.toSafeJSONObject()?.let { ChatUser.json2ChatUser(it) }
	// Invalid or unparsable JSON returns silently without opening anything.
	if (user == null)
		return
	user.saveUserToDB()
	// modelID must be set on the parsed user, or the !! throws.
	startChat1V1(user.modelID!!)
}

/**
 * Reuses the web view's callbackCode, so the caller must tell this result apart from web view
 * results by other means.
 */
fun Context.openPostReply(title: String, save: String, hint: String, init: String = "") {
	val i = intentFor<PostReplyActivity>("title" to title, "save" to save, "hint" to hint, "init" to init)
	(this as FragmentActivity).startActivityForResult(i, SingleWebViewFragment.callbackCode)
}

fun Context.startMap(url: String) {
	// Started without a result request, unlike the web view and pay screens; the cast still
	// requires a FragmentActivity.
	val i = Intent(this, MapActivity::class.java)
	i.putExtra("url", url)
	(this as FragmentActivity).startActivity(i)
}
