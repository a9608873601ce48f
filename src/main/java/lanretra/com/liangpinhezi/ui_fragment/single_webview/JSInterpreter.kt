/*
 * Turns incoming calls, whose arguments are nullable strings or simple values, into native app
 * actions, holding the hosting FragmentActivity only through a weak reference. Most methods first
 * check their required strings for null, then resolve the activity with context.get() and start a
 * screen through an extension function on it. Others read login, token, device and school state
 * from singletons or send data to sharing and tracking helpers. The startPage overloads all end in
 * the four-argument startPageRefresh, which fills in defaults on the way. Anything that needs the
 * activity quietly does nothing once the activity has been collected.
 */
package lanretra.com.liangpinhezi.ui_fragment.single_webview

import android.content.Intent
import android.net.Uri
import android.support.v4.app.FragmentActivity

import com.alibaba.fastjson.JSON

import java.lang.ref.WeakReference

import lanretra.com.liangpinhezi.activity.SwipeBackActivity
import lanretra.com.liangpinhezi.interfaces.ChangeFragmentListener
import lanretra.com.liangpinhezi.model.good.GoodCategory
import lanretra.com.liangpinhezi.model.information.Information
import lanretra.com.liangpinhezi.singleton.ArticleUtil
import lanretra.com.liangpinhezi.singleton.DataUtil
import lanretra.com.liangpinhezi.singleton.PhoneUniqueUtil
import lanretra.com.liangpinhezi.singleton.SchoolUtil
import lanretra.com.liangpinhezi.singleton.ShareUtil
import lanretra.com.liangpinhezi.singleton.UserBuffer
import lanretra.com.liangpinhezi.singleton.ZhugeioUtil
import lanretra.com.liangpinhezi.application.ModificationApp
import lanretra.com.liangpinhezi.util.UpdateUtil
import lanretra.com.liangpinhezi.util.openPostReply
import lanretra.com.liangpinhezi.util.safeString
import lanretra.com.liangpinhezi.util.startArticleList
import lanretra.com.liangpinhezi.util.startChatToCpdaxue
import lanretra.com.liangpinhezi.util.startChatToUser
import lanretra.com.liangpinhezi.util.startGoodCategory
import lanretra.com.liangpinhezi.util.startInformationArticle
import lanretra.com.liangpinhezi.util.startInformationCategory
import lanretra.com.liangpinhezi.util.startInformationDetail
import lanretra.com.liangpinhezi.util.startLogin
import lanretra.com.liangpinhezi.util.startMap
import lanretra.com.liangpinhezi.util.startMessage
import lanretra.com.liangpinhezi.util.startMyCollect
import lanretra.com.liangpinhezi.util.startMyInformation
import lanretra.com.liangpinhezi.util.startPersonalDetail
import lanretra.com.liangpinhezi.util.startSimplePay
import lanretra.com.liangpinhezi.util.startSingleWebView
import lanretra.com.liangpinhezi.util.startSwitchSchool
import lanretra.com.liangpinhezi.util.toastCenter
import lanretra.com.liangpinhezi.util.toSafeJSONObject

import org.jetbrains.anko.onUiThread

open class JSInterpreter(context: FragmentActivity): JSInterpreterModel() {

    /**
     * Because only a WeakReference to the activity is kept, every method that needs the activity
     * must handle get() returning null.
     */
    init {
        this.context = WeakReference(context)
    }

    override fun startPage(title: String?, webpage: String?) {
        startPageRefresh(title,webpage,true)
    }

    override fun startPageRefresh(title: String?, webpage: String?, needRefresh: Boolean) {
        startPageRefresh(title,webpage,needRefresh,"")
    }

    /**
     * All three strings must be non-null, so a null right stops the launch. That is why the
     * three-argument overload passes an empty string rather than null. For example, startPage("A",
     * "u") becomes startPageRefresh("A", "u", true, "").
     */
    override fun startPageRefresh(title: String?, webpage: String?, needRefresh: Boolean, right: String?) {
        if (title!=null&&webpage!=null&&right!=null){
            context.get()?.let { it.startSingleWebView(title,webpage,needRefresh,right) }
        }
    }

    /**
     * Opens the page with exactly the same arguments as startPageRefresh.
     */
    override fun startPageWithCallback(title: String?, url: String?, needRefresh: Boolean, right: String?) {
        startPageRefresh(title, url, needRefresh, right)
    }

    override fun changeUrl(title: String?, webpage: String?, needRefresh: Boolean) {
    }

    override fun replaceWithUrl(title: String?, webpage: String?, needRefresh: Boolean, count: Int) {
    }

    override fun onResponse(response: String?) {
        if (response==null){
            return
        }
        // Plain let is used here, not ?.let. A collected activity gives null, which fails the is
        // check, so the response is dropped. It is also dropped when the activity is not a
        // SwipeBackActivity.
        context.get().let {
            if (it is SwipeBackActivity){
                it.sendSingleWebFragmentResult(response)
            }
        }
    }

    override fun changeTitle(title: String?) {

    }

    override fun backPages(n: Int) {

    }

    /**
     * Finishes the whole hosting activity. Nothing happens if the activity has already been
     * collected.
     */
    override fun closePage() {
        context.get()?.finish()
    }

    override fun refresh() {

    }

    override fun isLogin(): Boolean =
        UserBuffer.instance.userLogin()

    override fun goLogin() {
        context.get()?.let { it.startLogin() }
    }

    /**
     * Gives the stored user serialized to JSON by fastjson, or null when no user is logged in.
     */
    override fun userInfo(): String? =
        if (!isLogin()){
            null
        }else{
            JSON.toJSONString(UserBuffer.instance.user)
        }

    override fun unique(): String =
        PhoneUniqueUtil.instance.getPhoneUnique()

    /**
     * Builds a Bearer-scheme string from the stored user's token. It gives null when logged out.
     */
    override fun token(): String? =
        if (!isLogin()){
            null
        }else{
            "Bearer ${UserBuffer.instance.user?.token}"
        }

    override fun school(): String? =
        SchoolUtil.instance.school

    override fun openArticle(id: String?) {
        if (id!=null){
            context.get()?.let { it.startInformationArticle(id) }
        }
    }

    /**
     * Starts the article list first, then calls ArticleUtil.setToday. setToday runs even when the
     * activity is gone and nothing was opened.
     */
    override fun openArticleHistory() {
        context.get()?.let { it.startArticleList() }
        ArticleUtil.instance.setToday()
    }

    override fun openInformationDetail(id: String?) {
        if (id!=null){
            context.get()?.let { it.startInformationDetail(Information(id)) }
        }
    }

    /**
     * All four strings are required. ShareUtil.share runs inside onUiThread, with the activity
     * (this@apply) as its first argument and the image URL wrapped in ShareImage.
     */
    override fun shareSomething(title: String?, description: String?, imageUrl: String?, webpage: String?) {
        if (title == null || description == null || imageUrl == null || webpage == null){
            return
        }
        context.get()?.apply {
            onUiThread {
                ShareUtil.instance
                        .share(this@apply,title,description,ShareUtil.ShareImage(imageUrl),webpage)
            }
        }
    }

    /**
     * The safe cast gives null when the activity is gone or does not implement
     * ChangeFragmentListener, so nothing happens. Otherwise base index 1 is selected.
     * openInformation and openPersonal do the same with indices 2 and 3.
     */
    override fun openBuy(index: Int) {
        (context.get() as? ChangeFragmentListener)?.changeBaseIndex(1)
    }

    override fun openInformation() {
        (context.get() as? ChangeFragmentListener)?.changeBaseIndex(2)
    }

    override fun openPersonal() {
        (context.get() as? ChangeFragmentListener)?.changeBaseIndex(3)
    }

    override fun openContactWithCpdaxue() {
        context.startChatToCpdaxue()
    }

    override fun openChatToUser(user: String?) {
        if (user!=null){
            context.get()?.let { it.startChatToUser(user) }
        }
    }

    override fun openOnlinePay(order: String?) {
        openOnlinePay(order, null)
    }

    /**
     * order must parse into a JSON object that holds both _id and payString. For example,
     * {"_id":"7","payString":"x"} starts the simple pay screen with ("7", "x"). A parse failure, a
     * missing key or a collected activity stops the call silently.
     */
    override fun openOnlinePay(order: String?, notifyUrl: String?) {
        if (order !=null){
            order.toSafeJSONObject()?.let {
                val _id = it.safeString("_id")
                val payString = it.safeString("payString")
                if (_id!=null&&payString!=null){
                    context.get()?.let { it.startSimplePay(_id,payString) }
                }
            }
        }
    }

    /**
     * Always returns null here.
     */
    override fun getCategories(): String? =
        null

    override fun changeCategoryIndex(index: Int) {

    }

    override fun openSubCategory(id: String?) {
        if (id!=null){
            context.get()?.let { it.startGoodCategory(GoodCategory(id)) }
        }
    }

    /**
     * title, save and hint are required. A null init becomes an empty string.
     */
    override fun openPostReply(title: String?, save: String?, hint: String?, init: String?) {
        if (title!=null&&save!=null&&hint!=null){
            context.get()?.let { it.openPostReply(title, save, hint, init ?: "") }
        }
    }

    override fun openMyCollect() {
        context.get()?.let { it.startMyCollect() }
    }

    override fun openMyInformation() {
        context.get()?.let { it.startMyInformation() }
    }

    override fun openChatList() {
        context.get()?.let { it.startMessage() }
    }

    override fun openUserDetail() {
        context.get()?.let { it.startPersonalDetail() }
    }

    override fun updateAPP() {
        context.get()?.let {
            // Asks UpdateUtil to check for an update using the activity. The block passed to it
            // shows a centered toast saying the app is already on the latest version.
            UpdateUtil.instance.updateAPP(it){
                ModificationApp.getInstance().toastCenter("您已经是最新版本了")
            }
        }
    }

    /**
     * Asks DataUtil for the category list of a fixed group and opens the first category whose name
     * equals name. indexOfFirst gives -1 when nothing matches, so nothing opens. The activity is
     * looked up inside the callback, so a screen that closed before the callback runs opens
     * nothing.
     */
    override fun openSubInformationCategory(name: String?) {
        name?.let {
            DataUtil.instance.getCategoryList("信息馆", { categories ->
                val index = categories.indexOfFirst { item -> item.name == name }
                if (index >= 0){
                    context.get()?.let { context -> context.startInformationCategory(categories[index]) }
                }
            })
        }
    }

    override fun dialogDismiss() {

    }

    /**
     *  将事件以及事件所附带的json发送给诸葛io
     */
    override fun zhugeTrackEvent(event: String?, json: String?) {
        // Both event and json are required. json that does not parse into an object is dropped,
        // not tracked.
        if (event!=null&&json!=null){
            json.toSafeJSONObject()?.let { ZhugeioUtil.track(event, it) }
        }
    }

    override fun hideCategories() {

    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in after the tel: scheme. It does not
     * place the call itself.
     */
    override fun callphone(phone: String?) {
        if (phone != null && context.get() != null) {
            val i = Intent(Intent.ACTION_DIAL);
            i.data = Uri.parse("tel:" + phone)
            context.get()?.startActivity(i)
        }

    }

    override fun startMap(url: String?) {
        if (url != null){
            context.get()?.let { it.startMap(url) }
        }
    }

    override fun registerBackType(action: Boolean) {

    }

    override fun toggleLoading(toggle: Boolean) {

    }

    override fun fullScreenImage(src: String?, top: Double, left: Double, height: Double, width: Double) {

    }

    override fun openSelectSchool() {
        context.get()?.let { it.startSwitchSchool() }
    }

    override fun uploadOneImage(square: Boolean, maxsize: Int) {
    }
}
