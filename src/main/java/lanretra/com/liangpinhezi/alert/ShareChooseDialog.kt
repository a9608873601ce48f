/*
 * Asks whether to share the user's information to the wider group of schools and reports the
 * answer through `shareCallback`: true for the positive button, false for the negative one. The
 * dialog is first built with the fixed `alertMessage`. `onStart` then requests the school list for
 * the current school and, on success, replaces the message with the base text followed by the
 * school names. `onCreateDialog` runs before `onStart`, so `dialog` is set before the response
 * handler uses it.
 */
package lanretra.com.liangpinhezi.alert

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import com.alibaba.fastjson.JSON
import com.android.volley.Response
import kotlin.properties.Delegates
import lanretra.com.liangpinhezi.school_choose.School
import lanretra.com.liangpinhezi.singleton.SchoolUtil
import lanretra.com.liangpinhezi.util.HttpUtil
import lanretra.com.liangpinhezi.util.toUrlEncoder

class ShareChooseDialog : DialogFragment() {

    /**
     * Assigned in `onCreateDialog`. The `notNull` delegate throws if it is read earlier.
     */
    var dialog : AlertDialog by Delegates.notNull()

    /**
     * When this is null, a button tap only closes the dialog.
     */
    var shareCallback : ((Boolean) -> (Unit))? = null

    val alertMessage : String = "1.选择共享时,您的信息将会被所有人看到\n2.选择不共享时,您的信息只会被本校用户看到"

    fun setMessage(){
        // The current school name is URL-encoded into the query. Only a success listener is passed
        // here.
        HttpUtil.getIdentify("admin/schoolList?school=" + SchoolUtil.instance.school.toUrlEncoder(),
                success = Response.Listener {
                    response ->
                    val schools : List<School> = JSON.parseArray(response, School::class.java)
                    // For schools A and B this yields "\nA\nB", so the message becomes
                    // `alertMessage` + ":" followed by one name per line.
                    val names = schools.joinToString(
                            prefix = "\n",
                            separator = "\n",
                            transform = { school: School -> school.school}
                    )
                    dialog.setMessage(alertMessage + ":" + names)
                })
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
                .setTitle("是否将信息共享到大学城？")
                .setMessage(alertMessage)
                .setPositiveButton("共享", object : DialogInterface.OnClickListener{
                    override fun onClick(p0: DialogInterface?, p1: Int) {
                        shareCallback?.invoke(true)
                    }
                })
                .setNegativeButton("不共享", object : DialogInterface.OnClickListener{
                    override fun onClick(p0: DialogInterface?, p1: Int) {
                        shareCallback?.invoke(false)
                    }
                })
        dialog = builder.create()
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the request repeats each time the fragment starts.
        setMessage()
    }
}
