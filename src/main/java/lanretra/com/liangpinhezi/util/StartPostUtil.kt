/*
 * Opens the posting screen and queues a follow-up task. Each call starts SwipeBackActivity with
 * the post_Information type and either a post type and category or an existing Information. It
 * then stores a Runnable in RunnableUtil under the SuccessPostInformation key, and that Runnable
 * requests profit for a "post" action.
 */
package lanretra.com.liangpinhezi.util

import android.content.Context
import android.content.Intent
import android.support.v4.app.FragmentActivity
import java.lang.ref.WeakReference
import lanretra.com.liangpinhezi.activity.SwipeBackActivity
import lanretra.com.liangpinhezi.model.good.GoodCategory
import lanretra.com.liangpinhezi.model.information.Information
import lanretra.com.liangpinhezi.singleton.ProfitUtil
import lanretra.com.liangpinhezi.singleton.RunnableUtil

object StartPostUtil {

    /**
     * Key under which the follow-up Runnable is stored in RunnableUtil; code that runs the task
     * must use this same string.
     */
    val SuccessPostInformation = "SuccessPostInformation"

    fun startPost(context: Context, type: String, category: GoodCategory) {
        startPost(context, type, category, null)
    }

    fun startPost(context: Context, information: Information) {
        startPost(context, null, null, information)
    }

    private fun startPost(context: Context, type: String?, category: GoodCategory?, information: Information?) {
        val intent = Intent(context, SwipeBackActivity::class.java)
        intent.putExtra("type", SwipeBackActivity.post_Information)
        intent.putExtra("postType", type)
        intent.putExtra("category", category)
        intent.putExtra("information", information)
        context.startActivity(intent)
        // The cast throws when context is not a FragmentActivity, after the activity has already
        // been started. The weak reference stops the stored task from keeping the activity alive.
        val weakActivity = WeakReference(context as FragmentActivity)
        RunnableUtil.addRunnable(SuccessPostInformation, Runnable{
            // The date is read when the Runnable runs, not when posting starts.
            ProfitUtil.requestProfit(weakActivity, mutableMapOf("action" to "post" , "date" to TimeUtil.getRefreshTime()))
        })
    }
}
