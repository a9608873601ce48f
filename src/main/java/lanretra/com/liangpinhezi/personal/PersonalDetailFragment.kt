/*
 * Shows the logged-in user's profile: an avatar, a set of PersonalLineView rows, and actions to
 * change the avatar, open the receiver page and log out. Changing the avatar runs onClick, then
 * the action sheet, then the camera or gallery, then cropPhoto, then uploadBitmap, and finally
 * UserBuffer.updateInformation with the returned url. The root view is inflated once and reused
 * whenever the fragment's view is recreated. While the view exists, a UserBuffer state-change
 * callback calls refreshViews; onCreateView registers it and onDestroyView removes it. onResume
 * closes the activity when no user is logged in and otherwise refreshes.
 */
package lanretra.com.liangpinhezi.personal

import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.finalteam.galleryfinal.FunctionConfig
import cn.finalteam.galleryfinal.GalleryFinal
import cn.finalteam.galleryfinal.model.PhotoInfo
import com.android.volley.Response
import com.bigkoo.alertview.AlertView
import com.bigkoo.alertview.OnItemClickListener
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.alert.CommonAlertDialog
import lanretra.com.liangpinhezi.alert.FullScreenImageView
import lanretra.com.liangpinhezi.singleton.UserBuffer
import lanretra.com.liangpinhezi.singleton.ZhugeioUtil
import lanretra.com.liangpinhezi.util.BitmapUtil
import lanretra.com.liangpinhezi.util.ErrorMessage
import lanretra.com.liangpinhezi.util.ImageLoaderConfig
import lanretra.com.liangpinhezi.util.NetworkUtil
import lanretra.com.liangpinhezi.util.TakePhotoUtil
import lanretra.com.liangpinhezi.util.safeString
import lanretra.com.liangpinhezi.util.startSingleWebView
import lanretra.com.liangpinhezi.util.toHttpImageUrl
import lanretra.com.liangpinhezi.util.toHttpThumbImageUrl
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import org.json.JSONObject

class PersonalDetailFragment: Fragment(), View.OnClickListener {

    /**
     * Cached root view. It is kept after onDestroyView, so a later onCreateView returns this same
     * instance instead of inflating again.
     */
    var vi: View? = null

    /**
     * Lazy, so it depends on vi already being inflated. The first access happens in refreshViews,
     * which runs only from onResume or the state callback, both after onCreateView.
     */
    private val head: ImageView by lazy {
        (vi!!.findViewById(R.id.head) as ImageView).apply {
            // tapping the avatar shows the full-size image
            onClick {
                // Uses the full-size face URL rather than the 150 thumbnail shown in the row, and
                // loads it through the same disk-cache options.
                ImageLoader.getInstance().loadImage(UserBuffer.instance.user!!.face.toHttpImageUrl(),
                        ImageLoaderConfig.diskCacheConfig, object : SimpleImageLoadingListener() {
                    override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                        FullScreenImageView.newInstance(loadedImage!!).show(fragmentManager, null)
                    }
                })
            }
        }
    }

    /**
     * Rows that refreshViews updates together. They are added only in the first onCreateView
     * branch, so recreating the view does not grow this set.
     */
    private val lineSet = mutableSetOf<PersonalLineView>()

    /**
     * A null bitmap, such as a failed decode from getSmallBitmap, is ignored and nothing is sent.
     */
    private fun uploadBitmap(bm: Bitmap?) {
        if (bm == null) {
            return
        }

        val user = UserBuffer.instance.user!!

        // The upload response's "url" field becomes the new face value. If the field is missing,
        // the profile stays unchanged and no message appears. Network errors are shown through
        // ErrorMessage.
        NetworkUtil.BitmapUtil.postBitmap(bm, user,
                Response.Listener<JSONObject> { response ->
                    val url = response.safeString("url")

                    if (url != null) {
                        UserBuffer.instance.updateInformation(mapOf("face" to url)
                        , {
                            // activity?. because the fragment may be detached by the time the
                            // update callback runs.
                            activity?.toast("更新信息成功")
                        })
                    }
                },
                Response.ErrorListener { error -> ErrorMessage.toastErrorMsg(error) }
        )
    }

    /**
     * Opens a square crop, with editing enabled, on the given path under request code 0. On
     * success only the first result is used: it is shrunk with getSmallBitmap and then uploaded.
     * Failures are ignored.
     */
    fun cropPhoto(photoPath: String?) {
        val config = FunctionConfig.Builder()
                .setEnableEdit(true)
                .setEnableCrop(true)
                .setCropSquare(true)
                .build()
        GalleryFinal.openCrop(0, config, photoPath, object : GalleryFinal.OnHanlderResultCallback {
            override fun onHanlderFailure(requestCode: Int, errorMsg: String?) {

            }

            override fun onHanlderSuccess(reqeustCode: Int, resultList: List<PhotoInfo>) {
                uploadBitmap(BitmapUtil.getSmallBitmap(resultList[0].photoPath))
            }
        })
    }

    /**
     * Dispatches clicks for the two rows wired in onCreateView; any other id does nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
        // 个人头像设置
            R.id.user_line -> {
                // Item positions follow the array order, so 0 is the camera and 1 is the gallery.
                // The cancel button is passed separately.
                AlertView(null, null, "取消", null, arrayOf("拍照", "相册"), activity,
                        AlertView.Style.ActionSheet, object : OnItemClickListener {
                    override fun onItemClick(o: Any?, position: Int) {
                        if (position == 0) {
                            // 拍照
                            if (TakePhotoUtil.requestCameraPermission(activity)) {
                                // 调用相机照相
                                try {
                                    // Any exception thrown while opening the camera is swallowed,
                                    // so the sheet simply closes.
                                    GalleryFinal.openCamera(0, object : GalleryFinal.OnHanlderResultCallback {
                                        override fun onHanlderFailure(requestCode: Int, errorMsg: String?) {
                                        }

                                        override fun onHanlderSuccess(reqeustCode: Int, resultList: List<PhotoInfo>) {
                                            val photoPath = resultList[0].photoPath
                                            // Both the camera and gallery paths end in cropPhoto,
                                            // so every new avatar is cropped square before upload.
                                            cropPhoto(photoPath)
                                        }
                                    })
                                } catch (e: Exception) {
                                }
                            }
                        }
                        else if (position == 1) {
                            GalleryFinal.openGallerySingle(0, object : GalleryFinal.OnHanlderResultCallback {
                                override fun onHanlderFailure(requestCode: Int, errorMsg: String?) {
                                }

                                override fun onHanlderSuccess(reqeustCode: Int, resultList: List<PhotoInfo>) {
                                    val photoPath = resultList[0].photoPath
                                    cropPhoto(photoPath)
                                }
                            })
                        }
                    }
                }).setCancelable(true).show()
            }
            R.id.address -> {
                // Opens the receiver page in a web view.
                activity.startSingleWebView("收件人", "good/receiver", false, "保存")
            }
        }
    }

    /**
     * Requires a logged-in user. The avatar loads as a 150 thumbnail, and then each row redraws
     * itself.
     */
    private fun refreshViews() {
        val user = UserBuffer.instance.user!!
        val imageLoader = ImageLoader.getInstance()

        imageLoader.displayImage(user.face.toHttpThumbImageUrl(150), head,
                ImageLoaderConfig.diskCacheConfig)
        lineSet.forEach { it.refresh() }
    }

    override fun onResume() {
        super.onResume()
        // Ends the screen when the session is gone, for example after returning from elsewhere, so
        // refreshViews never sees a null user here.
        if (!UserBuffer.instance.userLogin()) {
            activity!!.finish()
            return
        }

        refreshViews()
    }

    /**
     * On the first call it inflates and wires everything once. On later calls it detaches the
     * cached view from its old parent first, because a view cannot be added to a second parent.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (vi == null) {
            vi = inflater.inflate(R.layout.personal_detail_layout, null)

            vi!!.findViewById<View>(R.id.user_line).setOnClickListener(this)
            vi!!.findViewById<View>(R.id.address).setOnClickListener(this)
            (vi!!.findViewById(R.id.title_text) as TextView).text = "个人资料"
            vi!!.findViewById<View>(R.id.back_arrow).onClick {
                activity!!.finish()
            }

            lineSet.add(vi!!.findViewById(R.id.nickname) as PersonalLineView)
            lineSet.add(vi!!.findViewById(R.id.username) as PersonalLineView)
            lineSet.add(vi!!.findViewById(R.id.phone) as PersonalLineView)
            lineSet.add(vi!!.findViewById(R.id.name) as PersonalLineView)
            lineSet.add(vi!!.findViewById(R.id.gender) as PersonalLineView)
            lineSet.add(vi!!.findViewById(R.id.studentID) as PersonalLineView)
            lineSet.add(vi!!.findViewById(R.id.email) as PersonalLineView)
            lineSet.add(vi!!.findViewById(R.id.grade) as PersonalLineView)
            lineSet.add(vi!!.findViewById(R.id.major) as PersonalLineView)
            lineSet.add(vi!!.findViewById(R.id.wechat) as PersonalLineView)

            // Logout happens only after the confirm dialog; the session is cleared and then the
            // activity closes.
            vi!!.findViewById<View>(R.id.logout).onClick {
                val dialog = CommonAlertDialog.newInstance("退出登陆？", "您真的要退出登陆吗？", "退出", "取消")
                dialog.setConfirmRunnable(Runnable {
                    UserBuffer.instance.logout()
                    activity!!.finish()
                })
                dialog.show(fragmentManager, null)
            }

            // report
            ZhugeioUtil.track("打开用户详情界面")
        }
        else {
            (vi?.parent as? ViewGroup)?.removeView(vi)
        }
        // Registered on every call, with toString() as the key. onDestroyView passes the same key,
        // so each registration is removed when the view goes away.
        UserBuffer.instance.registerStateChange(toString(), {
            refreshViews()
        })
        return vi
    }

    override fun onDestroyView() {
        super.onDestroyView()
        UserBuffer.instance.unregisterStateChange(toString())
    }
}
