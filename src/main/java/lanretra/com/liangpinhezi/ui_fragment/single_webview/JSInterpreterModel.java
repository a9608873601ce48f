/*
 * Bridges JavaScript running in a WebView to native page actions. Every @JavascriptInterface
 * method except requestHasProfit simply passes its arguments, and any return value, through to
 * another JSInterpreterModel set with setDelegate. The delegate must be set before the page calls
 * in, since each of these methods dereferences it. Calls from JavaScript arrive on a WebView
 * background thread rather than the UI thread, so any view work behind the delegate must be posted
 * to the main thread.
 */
package lanretra.com.liangpinhezi.ui_fragment.single_webview;

import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.lang.ref.WeakReference;
import java.util.Map;

import lanretra.com.liangpinhezi.singleton.ProfitUtil;

public class JSInterpreterModel {
    /**
     * Held through a WeakReference, so get() can return null once the activity has been collected.
     */
    protected WeakReference<FragmentActivity> context;
    /**
     * Target of every forwarded call; it stays null until setDelegate runs.
     */
    private JSInterpreterModel delegate;

    /**
     * Returns this so the call can be chained right after construction.
     */
    public JSInterpreterModel setDelegate(JSInterpreterModel delegate){
        this.delegate = delegate;
        return this;
    }

    //Start a new page.
    //To the new page, you need a title, a webpage url
    @JavascriptInterface
    public void startPage(String title, String webpage) {
        // Both strings are passed through unchanged; no URL checks happen at this layer.
        delegate.startPage(title, webpage);
    }

    //Start a new page.
    //To the new page, you need a title, a webpage url
    //After click back, refresh this page?
    @JavascriptInterface
    public void startPageRefresh(String title, String webpage, boolean refresh) {
        // With three arguments from JavaScript this overload is chosen; the four-argument form
        // below also passes a callback string.
        delegate.startPageRefresh(title, webpage, refresh);
    }

    //Start a new page.
    //To the new page, you need a title, a webpage url
    //After click back, refresh this page?
    @JavascriptInterface
    public void startPageRefresh(String title, String webpage, boolean refresh, String callback) {
        delegate.startPageRefresh(title, webpage, refresh, callback);
    }

    //Start a new page with a callback.
    @JavascriptInterface
    public void startPageWithCallback(String title, final String url, boolean refresh, final String callback) {
        // The callback is passed on as a plain string; resolving and invoking it is left to the
        // delegate.
        delegate.startPageWithCallback(title, url, refresh, callback);
    }

    //Replace this page with a new url.
    @JavascriptInterface
    public void replaceWithUrl(String title, final String url, boolean refresh, int count) {
        // count is passed through as given; this layer does not check its range.
        delegate.replaceWithUrl(title, url, refresh, count);
    }
    //Someone want to response the request.
    @JavascriptInterface
    public void onResponse(final String callback) {
        delegate.onResponse(callback);
    }

    //变换URL
    @JavascriptInterface
    public void changeUrl(final String title, final String webpage, final boolean refresh) {
        delegate.changeUrl(title, webpage, refresh);
    }


    //change the title of the page
    @JavascriptInterface
    public void changeTitle(final String title) {
        delegate.changeTitle(title);
    }


    //Go back several pages
    @JavascriptInterface
    public void backPages(int i) {
        // The number of pages reaches the delegate without any bounds check here.
        delegate.backPages(i);
    }

    //Close this page
    @JavascriptInterface
    public void closePage() {
        delegate.closePage();
    }

    //refresh page
    @JavascriptInterface
    public void refresh() {
        delegate.refresh();
    }

    @JavascriptInterface
    public boolean isLogin() {
        // The delegate's boolean goes back to the calling JavaScript as this call's return value.
        return delegate.isLogin();
    }

    //Go to login
    @JavascriptInterface
    public void goLogin() {
        delegate.goLogin();
    }

    @JavascriptInterface
    public String userInfo() {
        // Returns the delegate's string to the calling JavaScript synchronously; the same holds
        // for token, unique and school below.
        return delegate.userInfo();
    }

    @JavascriptInterface
    public String token() {
        return delegate.token();
    }

    @JavascriptInterface
    public String unique() {
        return delegate.unique();
    }

    @JavascriptInterface
    public String school() {
        return delegate.school();
    }


    @JavascriptInterface
    public void openArticle(String _id) {
        // The article id is passed on as a string without parsing.
        delegate.openArticle(_id);
    }

    @JavascriptInterface
    public void openArticleHistory() {
        delegate.openArticleHistory();
    }

    @JavascriptInterface
    public void openInformationDetail(String information) {
        // information is passed through unchanged as a single string.
        delegate.openInformationDetail(information);
    }


    //apply share module
    @JavascriptInterface
    public void shareSomething(String title, String text, String img, String url) {
        // All four share fields are passed on as given, so empty or missing values reach the
        // delegate unchanged.
        delegate.shareSomething(title, text, img, url);
    }

    @JavascriptInterface
    public void openInformation() {
        delegate.openInformation();
    }

    @JavascriptInterface
    public void openBuy(int category) {
        // The category number is passed through without validation.
        delegate.openBuy(category);
    }

    @JavascriptInterface
    public void openPersonal() {
        delegate.openPersonal();
    }

    @JavascriptInterface
    public void openContactWithCpdaxue() {
        delegate.openContactWithCpdaxue();
    }

    @JavascriptInterface
    public void openChatToUser(String _id) {
        delegate.openChatToUser(_id);
    }


    @JavascriptInterface
    public void openOnlinePay(String product) {
        // Single-argument form for pages that do not need a result callback.
        delegate.openOnlinePay(product);
    }

    @JavascriptInterface
    public void openOnlinePay(String product, String callback) {
        // Two-argument form that also passes the callback string on to the delegate.
        delegate.openOnlinePay(product, callback);
    }

    @JavascriptInterface
    public String getCategories() {
        // Returns the delegate's category string to JavaScript as-is.
        return delegate.getCategories();
    }

    @JavascriptInterface
    public void changeCategoryIndex(int i) {
        delegate.changeCategoryIndex(i);
    }

    @JavascriptInterface
    public void openSubCategory(String s) {
        delegate.openSubCategory(s);
    }

    @JavascriptInterface
    public void openPostReply(String post, String location, final String content, final String callback) {
        // Post, location, content and callback all reach the delegate unchanged.
        delegate.openPostReply(post, location, content, callback);
    }

    @JavascriptInterface
    public void openMyCollect() {
        delegate.openMyCollect();
    }

    @JavascriptInterface
    public void openMyInformation() {
        delegate.openMyInformation();
    }

    @JavascriptInterface
    public void openChatList() {
        delegate.openChatList();
    }


    @JavascriptInterface
    public void openUserDetail() {
        delegate.openUserDetail();
    }

    @JavascriptInterface
    public void updateAPP() {
        delegate.updateAPP();
    }


    @JavascriptInterface
    public void openSubInformationCategory(String title) {
        delegate.openSubInformationCategory(title);
    }

    @JavascriptInterface
    public void dialogDismiss() {
        delegate.dialogDismiss();
    }

    @JavascriptInterface
    public void requestHasProfit(String strmap) {
        // Parses strmap, the text of a JSON object, into a string-to-string map with fastjson;
        // malformed text throws here, before ProfitUtil is reached.
        Map<String, String> map = JSON.parseObject(strmap, new TypeReference<Map<String, String>>() {
        });
        // Handled here instead of being forwarded, and it passes the delegate's activity reference
        // rather than this object's own context.
        ProfitUtil.INSTANCE.requestProfit(delegate.context, map);
    }

    @JavascriptInterface
    public void hideCategories(){
        delegate.hideCategories();
    }

    @JavascriptInterface
    public void zhugeTrackEvent(String event, String value){
        delegate.zhugeTrackEvent(event, value);
    }

    @JavascriptInterface
    public void callphone(String phone){
        delegate.callphone(phone);
    }

    @JavascriptInterface
    public void startMap(String url){
        delegate.startMap(url);
    }

    @JavascriptInterface
    public void registerBackType(boolean action) {
        delegate.registerBackType(action);
    }

    @JavascriptInterface
    public void toggleLoading(boolean toggle) {
        // true and false are passed through unchanged; showing or hiding is up to the delegate.
        delegate.toggleLoading(toggle);
    }

    @JavascriptInterface
    public void fullScreenImage(String imageUrl, double topB, double leftB, double scaleX, double scaleY){
        // The URL and the four position and scale numbers are passed on unchanged; the delegate
        // interprets them.
        delegate.fullScreenImage(imageUrl, topB, leftB, scaleX, scaleY);
    }

    @JavascriptInterface
    public void openSelectSchool(){
        delegate.openSelectSchool();
    }

    @JavascriptInterface
    public void scrollToTop() { delegate.scrollToTop(); }

    @JavascriptInterface
    public void uploadOneImage(boolean square, int width) {
        // The square flag and width are passed through unchanged.
        delegate.uploadOneImage(square, width);
    }
}
