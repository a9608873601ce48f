/*
 * Shows a URL from the arguments, passed through toRequestUrl, in a WebView hosted as a dialog.
 * The page can close the dialog by calling dialogDismiss on the "androidJS" bridge. onStart sizes
 * the window to 60% of the screen width and stops taps outside from cancelling it.
 */
package lanretra.com.liangpinhezi.bonus

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView

import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.ui_fragment.single_webview.JSInterpreter
import lanretra.com.liangpinhezi.ui_fragment.single_webview.JSInterpreterModel
import lanretra.com.liangpinhezi.util.screenWidth
import lanretra.com.liangpinhezi.util.toRequestUrl

import org.jetbrains.anko.bundleOf

class CommonDialogWebView : DialogFragment() {

    /**
     * An empty string is used when no "url" argument was given, and toRequestUrl runs on it once,
     * on first access.
     */
    private val url by lazy { arguments.getString("url", "").toRequestUrl() }

    companion object {

        fun newInstance(url: String): CommonDialogWebView {
            val fragment = CommonDialogWebView()
            fragment.arguments = bundleOf("url" to url)
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val vi = activity.layoutInflater.inflate(R.layout.only_frame, null)
        val webView = vi.findViewById(R.id.o_frame) as WebView
        webView.settings.javaScriptEnabled = true
        webView.webChromeClient = WebChromeClient()
        // The object returned by setDelegate is what gets registered, so the page's dialogDismiss
        // reaches the override below.
        webView.addJavascriptInterface(
                JSInterpreterModel().setDelegate(object : JSInterpreter(activity) {
                    override fun dialogDismiss() {
                        this@CommonDialogWebView.dismiss()
                    }
                }) , "androidJS")
        webView.loadUrl(url)
        return vi
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart, so its size is set here. A screen width of 1080
        // gives 648, and the height follows the content.
        dialog?.window?.setLayout((activity.screenWidth() * 0.6).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        // Taps outside the dialog do not close it, so the page closes it through dialogDismiss.
        dialog?.setCanceledOnTouchOutside(false)
    }
}
