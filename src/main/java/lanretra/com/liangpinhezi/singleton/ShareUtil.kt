/*
 * Shares a web page link to WeChat with a title, description and thumbnail. The five-argument
 * share shows an action sheet, and the user's choice picks the WeChat scene. The six-argument
 * share then turns a ShareImage into a Bitmap, loading it asynchronously when it is a URL. The
 * private share builds and sends the request.
 */
package lanretra.com.liangpinhezi.singleton

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import com.bigkoo.alertview.AlertView
import com.bigkoo.alertview.OnItemClickListener
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import com.tencent.mm.sdk.modelmsg.SendMessageToWX
import com.tencent.mm.sdk.modelmsg.WXMediaMessage
import com.tencent.mm.sdk.modelmsg.WXWebpageObject
import com.tencent.mm.sdk.openapi.IWXAPI
import com.tencent.mm.sdk.openapi.WXAPIFactory
import lanretra.com.liangpinhezi.support.WechatConstant
import lanretra.com.liangpinhezi.util.StringUtil
import lanretra.com.liangpinhezi.util.toHttpThumbImageUrl
import lanretra.com.liangpinhezi.util.toWechatLimitStream

class ShareUtil private constructor() {
    companion object {
        val instance by lazy {
            ShareUtil()
        }
    }

    /**
     * Wraps the page in a web-page media message, attaches the thumbnail and sends it to the given
     * scene; a new API object is created and registered with the app id on every call.
     */
    private fun share(context: Context,
                      title: String,
                      description: String,
                      image: Bitmap,
                      webpage: String,
                      scene: Int) {
        val webPage = WXWebpageObject()
        webPage.webpageUrl = webpage
        val message = WXMediaMessage(webPage)
        message.title = title
        message.description = description
        message.thumbData = image.toWechatLimitStream()
        val req = SendMessageToWX.Req()
        req.transaction = StringUtil.generateRandomString()
        req.message = message
        req.scene = scene
        val api: IWXAPI = WXAPIFactory.createWXAPI(context, null)
        api.registerApp(WechatConstant.appid)
        api.sendReq(req)
    }

    // Item 1 ("send to friend") maps to scene 0, any other item to scene 1
    private fun position2WXScene(position: Int): Int {
        return if (position == 1) 0 else 1
    }

    fun share(context: Context?,
              title: String,
              description: String,
              image: ShareImage,
              webpage: String,
              scene: Int) {
        // A null context shares nothing.
        context?.let {
            var bitmap: Bitmap? = null
            // Sources are tried in the order URL, bitmap, resource; with a URL the share happens
            // only once loading completes, so a failed load sends nothing.
            if (image.url != null) {
                ImageLoader.getInstance().loadImage((image.url).toHttpThumbImageUrl(150),
                        object : SimpleImageLoadingListener() {
                            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap) {
                                share(it, title, description, loadedImage, webpage, scene)
                            }
                        })
            } else {
                if (image.bitmap != null) bitmap = image.bitmap
                else if (image.res != null)
                    bitmap = BitmapFactory.decodeResource(it.resources, image.res)
                // If no source produced a bitmap, nothing is shared.
                bitmap?.let { loaded ->
                    share(it, title, description, loaded, webpage, scene)
                }
            }
        }
    }


    fun share(context: Context?, title: String, description: String, image: ShareImage, webpage: String) {
        context?.let {
            val strings = arrayOf("分享到朋友圈", "发送给朋友")
            AlertView(null, null, "取消", null, strings, context, AlertView.Style.ActionSheet,
                    OnItemClickListener { _, position ->
                        if (position >= 0) {
                            val scene = position2WXScene(position)
                            share(it, title, description, image, webpage, scene)
                        }
                    }).setCancelable(true).show()
        }
    }

    /**
     * Any mix of fields may be set, but only the first non-null one of url, bitmap and res is
     * used.
     */
    data class ShareImage(val url: String? = null, val res: Int? = null, val bitmap: Bitmap? = null)
}
