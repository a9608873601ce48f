/*
 * Base class for post-entry fragments. Pressing back opens a confirmation dialog before the
 * fragment's input is thrown away. Subclasses call success() to run a callback kept in
 * RunnableUtil under StartPostUtil.SuccessPostInformation.
 */
package lanretra.com.liangpinhezi.post_information

import android.support.v4.app.Fragment

import lanretra.com.liangpinhezi.alert.CommonAlertDialog
import lanretra.com.liangpinhezi.interfaces.ModifiedOnBackListener
import lanretra.com.liangpinhezi.singleton.RunnableUtil
import lanretra.com.liangpinhezi.util.StartPostUtil

open class BasePostFragment: Fragment(), ModifiedOnBackListener{
    private var preActionTime = 0L

    override fun back() {
        // Ignores back presses within 1000 ms of the last one that opened a dialog, so one dialog
        // opens at a time. For example, after a dialog at t=5000, a press at 5800 is dropped and
        // one at 6001 passes. The first press always passes because preActionTime starts at 0.
        if (System.currentTimeMillis() > preActionTime + 1000) {
            preActionTime = System.currentTimeMillis()
            CommonAlertDialog.newInstance(title = "退出",
                    alert = "您是否要退出发布？退出之后您刚才所填写的数据不会保存",
                    confirmString = "确认退出",
                    cancelString = "取消")
                    .setConfirmRunnable(Runnable {
                        // Removes the callback that success() would look up under the same key
                        // before the activity closes.
                        RunnableUtil.removeRunnable(StartPostUtil.SuccessPostInformation)
                        activity!!.finish()
                    })
                    .show(fragmentManager, null)
        }
    }

    /**
     * Runs the callback registered under StartPostUtil.SuccessPostInformation; does nothing when
     * none is registered.
     */
    protected fun success() {
        RunnableUtil.getRunnable(StartPostUtil.SuccessPostInformation)?.run()
    }
}
