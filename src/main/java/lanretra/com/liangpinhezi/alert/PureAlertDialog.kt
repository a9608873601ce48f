package lanretra.com.liangpinhezi.alert

/**
 * A message with one button that only closes it.
 */
class PureAlertDialog : CommonAlertDialog() {
    companion object {
        @JvmStatic
        fun newInstance(title: String, message: String, button: String) =
                PureAlertDialog().run { withTexts(title, message, button, null) }
    }
}
