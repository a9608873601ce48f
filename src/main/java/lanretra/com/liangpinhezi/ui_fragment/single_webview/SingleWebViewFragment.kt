/*
 * Shows web pages in a single WebView and keeps a back stack of (title, url, needRefresh) triples,
 * so pages can push, pop or replace entries through a JavaScript bridge named "androidJS".
 * onCreateView inflates the layout and initView sets up the clients and the bridge. The first
 * onResume then loads the page given in the arguments. Every load goes through refreshWebView,
 * which sends the user's bearer token and posts a 5-second task that hides the loading view;
 * onPageFinished cancels that task. Results from the host, such as strings, payment outcomes and
 * uploaded image URLs, go back into the page through executeJS.
 */
package lanretra.com.liangpinhezi.ui_fragment.single_webview

import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import cn.finalteam.galleryfinal.FunctionConfig
import cn.finalteam.galleryfinal.GalleryFinal
import cn.finalteam.galleryfinal.model.PhotoInfo
import com.android.volley.Response
import com.bigkoo.alertview.AlertView
import com.bigkoo.alertview.OnItemClickListener
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.alert.FullScreenImageView
import lanretra.com.liangpinhezi.interfaces.IReceiveString
import lanretra.com.liangpinhezi.interfaces.ModifiedOnBackListener
import lanretra.com.liangpinhezi.singleton.UserBuffer
import lanretra.com.liangpinhezi.ui_fragment.RemainTaskFragment
import lanretra.com.liangpinhezi.util.BitmapUtil
import lanretra.com.liangpinhezi.util.ErrorMessage
import lanretra.com.liangpinhezi.util.ImageLoaderConfig
import lanretra.com.liangpinhezi.util.NetworkUtil
import lanretra.com.liangpinhezi.util.TakePhotoUtil
import lanretra.com.liangpinhezi.util.safeString
import lanretra.com.liangpinhezi.util.toRequestUrl
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.onUiThread
import org.jetbrains.anko.sdk15.listeners.onClick
import org.jetbrains.anko.support.v4.onRefresh
import java.util.Stack
import kotlin.properties.Delegates

/**
 * onCreateView must run before any other member touches a view, because every lazy view below
 * resolves through vi.
 */
class SingleWebViewFragment: RemainTaskFragment(), ModifiedOnBackListener,
        IReceiveString {
    companion object {
        val callbackCode = 0
        /**
         * initView and onResume read these argument keys. An empty right adds no right-hand
         * button, and hasTop false removes the header.
         */
        fun newInstance(title: String, url: String, needRefresh: Boolean = true, hasTop: Boolean = true, right: String = "") = SingleWebViewFragment().apply {
            arguments = bundleOf(Pair("title", title), Pair("url", url), Pair("needRefresh", needRefresh),
                    Pair("hasTop", hasTop), Pair("right", right))
        }
    }

    interface RequestStringListener {
        val data: String
    }

    interface IntCallbackListener {
        fun receive(number: Int)
    }

    interface VoidCallbackListener {
        fun callback()
    }

    private var needRefresh = false

    /**
     * The host sets these listeners. While one is null, getCategories returns null and
     * hideCategories or changeCategoryIndex do nothing.
     */
    var requestStringListener: RequestStringListener? = null
    var intCallbackListener: IntCallbackListener? = null
    var voidCallbackListener: VoidCallbackListener? = null

    /**
     * Set by the page through registerBackType. While it is true, back() calls the page's own
     * back() function instead of popping the stack.
     */
    private var backActionCovered = false

    /**
     * Holds the timeout task posted by refreshWebView, so that onPageFinished and onDestroyView
     * can remove it from the handler.
     */
    private var maxLoadingTimeTask: Runnable? = null
    /**
     * Stored by uploadOneImage and read by uploadBitmap after the user picks a photo, because the
     * picker callbacks do not carry it.
     */
    private var maxsize: Int = 0

    /**
     * The two payment results call their own page functions. Any other string is escaped and
     * passed as the argument to jsOnResponse; for example, it's becomes jsOnResponse('it\'s').
     */
    override fun onReceiveString(string: String) {
        val js = when(string) {
            "pay:success" -> "successPay()"
            "pay:fail" -> "failPay()"
            else -> "jsOnResponse('${escapeJs(string)}')"
        }
        executeJS(js)
    }

    /**
     * Runs the script by loading a javascript: URL. It touches the WebView, so callers must be on
     * the UI thread.
     */
    fun executeJS(js: String) {
        web.loadUrl("javascript:" + js)
    }

    // 转义后作为JS单引号字符串参数使用
    private fun escapeJs(s: String) = s.replace("\\", "\\\\").replace("'", "\\'")
            .replace("\n", "\\n").replace("\r", "\\r")

    /**
     * Describe the page now shown. webpage holds the URL after toRequestUrl, and the current page
     * is never on the stack.
     */
    private var title = ""
    private var webpage = ""

    /**
     * Holds earlier pages, with the most recent one on top. An empty stack means that going back
     * closes the activity.
     */
    private val stacks: Stack<Triple<String, String, Boolean>> by lazy {
        Stack<Triple<String, String, Boolean>>()
    }

    /**
     * Assigned in onCreateView. Reading any lazy view below before that throws.
     */
    private var vi: View by Delegates.notNull()
    private val loading: View by lazy {
        vi.findViewById<View>(R.id.loading)
    }
    private val web: WebView by lazy {
        vi.findViewById<WebView>(R.id.webView)
    }
    /**
     * Nullable because the title view can be missing when hasTop is false removes the header. In
     * that case title updates are skipped.
     */
    private val top: TextView? by lazy {
        vi.findViewById<View>(R.id.title_text) as? TextView
    }
    /**
     * Read only for its side effect: the first read attaches the click handler that calls back().
     */
    private val backArrow: Unit? by lazy {
        vi.findViewById<View>(R.id.back_arrow)?.let{
            it.onClick { back() }
        }
    }
    private val refresh: SwipeRefreshLayout by lazy {
        vi.findViewById<SwipeRefreshLayout>(R.id.refresh)
    }

    /**
     * Marks the first page. That page must not push an entry onto the stack, because no earlier
     * page exists yet.
     */
    private var firstTimeLoad = true

    /**
     * Saves the current page on the stack, then makes the new one current and loads it. For
     * example, showing A and opening B leaves the stack as [A] with B current.
     */
    private fun buildOneWebView(title: String, webpage: String, needRefresh: Boolean) {
        if (firstTimeLoad) {
            firstTimeLoad = false
        }
        else {
            stacks.push(Triple(this.title, this.webpage, this.needRefresh))
        }
        this.title = title
        this.webpage = webpage.toRequestUrl()
        this.needRefresh = needRefresh
        refreshWebView()
    }

    /**
     * Loads the current page on the main thread and disables pull-to-refresh when the URL contains
     * refresh=false.
     */
    private fun refreshWebView() {
        val task = {
            // 超时后隐藏加载提示
            maxLoadingTimeTask = Runnable {
                loading.visibility = View.INVISIBLE
            }
            handler.postDelayed(maxLoadingTimeTask, 5000)
            top?.text = title
            web.loadUrl(webpage, mapOf(Pair("Authorization", "Bearer ${UserBuffer.instance.user?.token}")))
            refresh.isEnabled = !webpage.contains("refresh=false")
        }
        // Bridge methods such as refresh and changeUrl call in from a thread other than the main
        // one, so the task is posted to the UI thread there.
        if (Looper.myLooper() == Looper.getMainLooper()){
            task()
        }
        else {
            activity!!.onUiThread {
                task()
            }
        }
    }

    /**
     * When the page has not taken over back handling, this steps back through the stack.
     */
    override fun back() {
        if (backActionCovered) {
            executeJS("back()")
        }
        else {
            showLast()
        }
    }

    /**
     * Restores the triple on top of the stack and reloads it. With an empty stack, the hosting
     * activity is finished instead.
     */
    private fun showLast() {
        if (stacks.size <= 0)
            activity!!.finish()
        else {
            val last = stacks.pop()
            title = last.first
            webpage = last.second
            needRefresh = last.third
            refreshWebView()
        }
    }

    /**
     * The first resume builds the page from the arguments. Later resumes reload only when the
     * current page asked for refresh.
     */
    override fun onResume() {
        super.onResume()
        if (firstTimeLoad) {
            val title = arguments!!.getString("title")!!
            val url = arguments!!.getString("url")!!
            buildOneWebView(title, url, arguments!!.getBoolean("needRefresh", true))
        }
        else if (needRefresh) {
            refreshWebView()
        }
    }

    /**
     * Serves three library files from the bundled html/ assets whenever a request URL ends with
     * one of their names. Returning null lets the WebView fetch the URL normally, and that also
     * happens if the asset fails to open.
     */
    private fun getLocalResource(url: String?): WebResourceResponse? {
        return if (url != null) {
            val nameList = arrayOf("mui.min.css", "mui.min.js", "vue.min.js")
            val name = nameList.find { s -> url.endsWith(s) }
            if (name != null) {
                try {
                    val input = activity!!.assets.open("html/$name")
                    WebResourceResponse(null, "utf-8", input)
                } catch (e: Exception) {
                    null
                }
            } else
                null
        } else
            null
    }

    /**
     * Shows the bundled error page without changing webpage, so a pull-to-refresh loads the failed
     * URL again.
     */
    private fun errorOccur() {
        loading.visibility = View.INVISIBLE
        val url = "file:///android_asset/html/error.html"
        web.loadUrl(url)
    }

    /**
     * The header is removed by removing child 0, which assumes it is the first child of the root
     * layout.
     */
    private fun initView() {
        if (!arguments!!.getBoolean("hasTop", true)) {
            (vi as? ViewGroup)?.removeViewAt(0)
        }
        arguments!!.getString("right", "").let {
            if (it != "") {
                val rBtn = vi.findViewById<TextView>(R.id.rightBtn)
                rBtn.visibility = View.VISIBLE
                rBtn.text = it
                rBtn.onClick { _ ->
                    val js = "javascript:rightButtonClick()"
                    web.loadUrl(js)
                }
            }
        }
        backArrow
        top?.text = title
        // Waits 200 ms before hiding the spinner and reloading.
        refresh.onRefresh {
            handler.postDelayed({
                refresh.isRefreshing = false
                refreshWebView()
            }, 200)
        }
        val webSettings = web.getSettings()
        webSettings.javaScriptEnabled = true
        webSettings.setGeolocationEnabled(true)
        webSettings.domStorageEnabled = true
        web.isFocusableInTouchMode = true
        web.requestFocus()
        web.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                loading.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                loading.visibility = View.INVISIBLE
                handler.removeCallbacks(maxLoadingTimeTask)
            }

            // Both overloads are overridden: newer WebView versions pass a request object and
            // older ones pass a URL string.
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                return getLocalResource(request?.url?.toString())
            }

            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                return getLocalResource(url)
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                errorOccur()
            }
        }
        web.webChromeClient = object : WebChromeClient() {
            // Allows geolocation for every origin. Passing false for retain means the grant is not
            // remembered.
            override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
                callback?.invoke(origin, true, false)
                super.onGeolocationPermissionsShowPrompt(origin, callback)
            }
        }
        // Each method below can be called from page scripts through androidJS. Methods that touch
        // views switch to the UI thread first.
        val model = JSInterpreterModel()
        val delegate = object : JSInterpreter(activity!!) {
            override fun refresh() {
                refreshWebView()
            }
            override fun changeTitle(title: String?) {
                title?.let {
                    activity!!.onUiThread { top?.text = it }
                }
            }
            override fun changeUrl(title: String?, webpage: String?, needRefresh: Boolean) {
                title?.let {
                    webpage?.let {
                        buildOneWebView(title, webpage, needRefresh)
                    }
                }
            }

            override fun replaceWithUrl(title: String?, webpage: String?, needRefresh: Boolean, count: Int) {
                this@SingleWebViewFragment.replaceWithUrl(title, webpage, needRefresh, count)
            }

            // Drops up to n entries, and showLast then pops one more. For example, with stack
            // [A,B,C] and n = 2, C and B are dropped and A is shown. If n is at least the stack
            // size, the stack empties and the activity finishes.
            override fun backPages(n: Int) {
                for (i in 1..minOf(n, stacks.size)) {
                    stacks.pop()
                }
                activity!!.onUiThread {
                    showLast()
                }
            }

            override fun getCategories(): String? {
                return requestStringListener?.data
            }

            override fun hideCategories() {
                activity!!.onUiThread {
                    voidCallbackListener?.callback()
                }
            }

            override fun changeCategoryIndex(index: Int) {
                activity!!.onUiThread {
                    intCallbackListener?.receive(index)
                }
            }

            // Only sets a flag, so no thread switch is needed.
            override fun registerBackType(action: Boolean) {
                backActionCovered = action
            }

            override fun toggleLoading(toggle: Boolean) {
                activity!!.onUiThread {
                    loading.visibility = if(toggle) View.VISIBLE else View.INVISIBLE
                }
            }

            // Shows the loading view while ImageLoader fetches src with the disk-cache config. On
            // success the bitmap opens in a full-screen dialog; on failure only the loading view
            // is hidden.
            override fun fullScreenImage(src: String?, top: Double, left: Double, height: Double, width: Double) {
                src?.let { src ->
                    activity!!.onUiThread {
                        loading.visibility = View.VISIBLE
                        ImageLoader.getInstance().loadImage(src, ImageLoaderConfig.diskCacheConfig, object : SimpleImageLoadingListener() {
                            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                                loading.visibility = View.INVISIBLE
                                FullScreenImageView.newInstance(loadedImage!!).show(activity!!.supportFragmentManager, null)
                            }
                            override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                                loading.visibility = View.INVISIBLE
                            }
                        })
                    }
                }
            }

            // Animates the WebView's scrollY property from its current value down to 0.
            override fun scrollToTop() {
                activity!!.onUiThread {
                    ObjectAnimator.ofInt(web, "scrollY", (web.scrollY), 0).start()
                }
            }

            // The action sheet must be shown from the UI thread, so the call is posted there.
            override fun uploadOneImage(square: Boolean, maxsize: Int) {
                activity!!.onUiThread {
                    this@SingleWebViewFragment.uploadOneImage(square, maxsize)
                }
            }
        }
        web.addJavascriptInterface(model.setDelegate(delegate), "androidJS")
    }

    /**
     * Works in two async steps: first it downsamples the photo using maxsize, then scales it to a
     * width of maxsize. It then posts the bitmap with the current user and sends the returned url
     * field to jsOnResponse. The activity null checks stop view access after the fragment is
     * detached.
     */
    private fun uploadBitmap(photoPath: String) {
        loading.visibility = View.VISIBLE
        BitmapUtil.getSmallBitmapAsync(photoPath, maxsize.toFloat()) { small ->
            if (small == null)
                loading.visibility = View.INVISIBLE
            else {
                BitmapUtil.toTargetWidthAsync(small, maxsize.toFloat()) { scaled: Bitmap ->
                    NetworkUtil.BitmapUtil.postBitmap(scaled, UserBuffer.instance.user!!, Response.Listener { response ->
                        if (activity != null) {
                            loading.visibility = View.INVISIBLE
                            response.safeString("url")?.let { url ->
                                executeJS("jsOnResponse('${escapeJs(url)}')")
                            }
                        }
                    }, Response.ErrorListener {
                        if (activity != null) {
                            loading.visibility = View.INVISIBLE
                            ErrorMessage.toastErrorMsg(it)
                        }
                    })
                }
            }
        }
    }

    /**
     * Opens a square crop editor and uploads the first result. A failure does nothing.
     */
    private fun cropPhoto(photoPath: String) {
        val cfg = FunctionConfig.Builder()
                .setEnableEdit(true)
                .setEnableCrop(true)
                .setCropSquare(true)
                .build()
        GalleryFinal.openCrop(0, cfg, photoPath, object : GalleryFinal.OnHanlderResultCallback {
            override fun onHanlderFailure(requestCode: Int, errorMsg: String?) {
            }
            override fun onHanlderSuccess(reqeustCode: Int, resultList: MutableList<PhotoInfo>?) {
                uploadBitmap(resultList!![0].photoPath)
            }
        })
    }

    /**
     * Offers camera at position 0 and gallery at position 1; choosing cancel does nothing. square
     * sends the chosen photo through cropPhoto, and otherwise it is uploaded directly.
     */
    fun uploadOneImage(square: Boolean, maxsize: Int) {
        fun processPhoto(photo: String) {
            if (square)
                cropPhoto(photo)
            else
                uploadBitmap(photo)
        }
        this.maxsize = maxsize
        val alertView = AlertView(null, null, "取消", null, arrayOf("拍照", "相册"), activity, AlertView.Style.ActionSheet, OnItemClickListener { _, position ->
            if (position == 0) {
                // The camera opens only when the permission check returns true. Any exception
                // thrown while opening it is swallowed.
                if (TakePhotoUtil.requestCameraPermission(activity!!)) {
                    try {
                        GalleryFinal.openCamera(0, object : GalleryFinal.OnHanlderResultCallback {
                            override fun onHanlderFailure(requestCode: Int, errorMsg: String?) {
                            }

                            override fun onHanlderSuccess(reqeustCode: Int, resultList: MutableList<PhotoInfo>?) {
                                processPhoto(resultList!![0].photoPath)
                            }
                        })
                    } catch (e: Exception) {
                    }
                }
            } else if (position == 1) {
                GalleryFinal.openGallerySingle(0, object : GalleryFinal.OnHanlderResultCallback {
                    override fun onHanlderFailure(requestCode: Int, errorMsg: String?) {
                    }

                    override fun onHanlderSuccess(reqeustCode: Int, resultList: MutableList<PhotoInfo>?) {
                        processPhoto(resultList!![0].photoPath)
                    }
                })
            }
        })
        alertView.setCancelable(true).show();
    }

    // 加载新页面后从栈中弹出count个旧页面
    fun replaceWithUrl(title: String?, webpage: String?, needRefresh: Boolean, count: Int) {
        // Does nothing if title or webpage is null. For example, with stack [A], B current and
        // count 1, building C pushes B to give [A,B], and the loop pops B. C therefore takes B's
        // place. A count of 0 behaves like changeUrl.
        if (title != null && webpage != null ) {
            buildOneWebView(title, webpage, needRefresh)
            var delete = count
            while (delete > 0 && stacks.size > 0) {
                stacks.pop()
                --delete
            }
        }
    }

    /**
     * Inflated without a parent. vi must be assigned before initView, because initView reads the
     * lazy views.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        vi = inflater.inflate(R.layout.single_webview, null)
        initView()
        return vi
    }

    /**
     * Removes the pending timeout task so it cannot run against the destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacks(maxLoadingTimeTask)
    }

    /**
     * Handler() binds to the looper of the thread that first reads this property. Every read in
     * this class happens on the main thread.
     */
    private val handler: Handler by lazy {
        Handler()
    }
}
