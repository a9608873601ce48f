/*
 * Shows a plain list dialog whose rows are the `item` strings. Tapping row i runs `click[i]`. The
 * caller must set both fields before the dialog is created. `click` needs an entry for every row.
 */
package lanretra.com.liangpinhezi.alert

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog

class MultiLineDialog : DialogFragment() {
    var item : Array<String>? = null
    var click : Array<Runnable>? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        builder.setItems(item,
                object : DialogInterface.OnClickListener{
                    override fun onClick(p0: DialogInterface?, p1: Int) {
                        // `p1` is the tapped row's index.
                        click!![p1].run()
                    }
                }
        )
        return builder.create()
    }
}
