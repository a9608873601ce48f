/*
 * Shows a dialog fragment with a title, a message, a confirm button and an optional cancel button.
 * The texts travel in the arguments bundle. The click actions are plain fields set by the chained
 * setters, which return the dialog so calls can follow newInstance.
 */
package lanretra.com.liangpinhezi.alert

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import org.jetbrains.anko.bundleOf

/**
 * Title, message, a confirm and a cancel button; each button runs its runnable and closes.
 */
open class CommonAlertDialog : DialogFragment() {
    companion object {
        @JvmStatic
        fun newInstance(title: String, alert: String, confirmString: String, cancelString: String) =
                CommonAlertDialog().withTexts(title, alert, confirmString, cancelString)
    }

    /**
     * Set only through the setters; while null, the button only closes the dialog.
     */
    private var confirmRunnable: Runnable? = null
    private var cancelRunnable: Runnable? = null

    /**
     * A null cancel string leaves the dialog with the confirm button only.
     */
    internal fun withTexts(title: String, alert: String, confirm: String, cancel: String?): CommonAlertDialog {
        // A null cancel is stored as "", which onCreateDialog reads as no cancel button. Passing
        // "" to newInstance drops the button the same way.
        arguments = bundleOf("title" to title, "alert" to alert, "confirm" to confirm, "cancel" to (cancel ?: ""))
        return this
    }

    fun setConfirmRunnable(runnable: Runnable): CommonAlertDialog {
        confirmRunnable = runnable
        return this
    }

    fun setCancelRunnable(runnable: Runnable): CommonAlertDialog {
        cancelRunnable = runnable
        return this
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Each button runs its runnable if one is set; AlertDialog closes after either click.
        val builder = AlertDialog.Builder(activity)
                .setTitle(arguments.getString("title"))
                .setMessage(arguments.getString("alert"))
                .setPositiveButton(arguments.getString("confirm")) { _, _ -> confirmRunnable?.run() }
        val cancel = arguments.getString("cancel")
        if (cancel != "")
            builder.setNegativeButton(cancel) { _, _ -> cancelRunnable?.run() }
        return builder.create()
    }
}
