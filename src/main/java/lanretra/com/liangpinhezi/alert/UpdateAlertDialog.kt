package lanretra.com.liangpinhezi.alert

/**
 * The update prompt: it can only be left through its buttons, so a declined forced update always
 * reaches the cancel runnable.
 */
class UpdateAlertDialog : CommonAlertDialog() {
    companion object {
        @JvmStatic
        fun newInstance(title: String, alert: String, confirmString: String, cancelString: String) =
                UpdateAlertDialog().run {
                    // Back and outside touches do not dismiss it.
                    isCancelable = false
                    withTexts(title, alert, confirmString, cancelString)
                }
    }
}
