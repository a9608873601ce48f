/*
 * Shows the user_cp layout as the content of an AlertDialog hosted in a DialogFragment; it
 * requires an attached activity.
 */
package lanretra.com.liangpinhezi.alert

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog

import lanretra.com.liangpinhezi.R

class UserCPDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = activity!!.layoutInflater.inflate(R.layout.user_cp, null)

        return AlertDialog.Builder(activity!!)
                .setView(view)
                .create()
    }
}
