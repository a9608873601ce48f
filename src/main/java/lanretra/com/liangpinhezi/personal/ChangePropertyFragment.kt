/*
 * Screen for editing one field of the current user, chosen by a key and labelled by a hint. Both
 * are given at creation. It pre-fills the field from the cached user, focuses it and raises the
 * keyboard. On save, it sends a single key-to-text entry to UserBuffer.updateInformation and
 * closes the activity when the update completes.
 */
package lanretra.com.liangpinhezi.personal

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import kotlin.properties.Delegates
import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.application.ModificationApp
import lanretra.com.liangpinhezi.singleton.UserBuffer
import lanretra.com.liangpinhezi.util.toastCenter
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.inputMethodManager
import org.jetbrains.anko.onClick

class ChangePropertyFragment : Fragment() {
    companion object {
        fun newInstance(key: String, hint: String): ChangePropertyFragment {
            return ChangePropertyFragment().apply {
                arguments = bundleOf(
                    "key" to key,
                    "hint" to hint
                )
            }
        }
    }

    private val key: String by lazy {
        arguments.getString("key")
    }
    private val hint: String by lazy {
        arguments.getString("hint")
    }
    /**
     * Assigned in onCreateView; any read before that throws IllegalStateException.
     */
    private var vi by Delegates.notNull<View>()

    /**
     * Resolved from vi on first use, so it must not be touched before onCreateView has assigned
     * vi.
     */
    private val value: EditText by lazy {
        vi.findViewById<EditText>(R.id.value)
    }

    private fun key2Value(): String {
        // The screen assumes a user is already cached; with none, the non-null assertion throws.
        val user = UserBuffer.instance.user!!
        return user.getValueForKey(key)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        vi = inflater.inflate(R.layout.change_property_layout, null)

        vi.findViewById<View>(R.id.back_arrow).onClick {
            activity.finish()
        }

        vi.findViewById<TextView>(R.id.title_text).text = "更改$hint"
        vi.findViewById<TextView>(R.id.hint).text = "请输入您的$hint"

        value.setText(key2Value())
        // Puts the cursor after the pre-filled text; a six-character value leaves it at index 6.
        value.setSelection(value.text.length)
        value.requestFocus()

        // The keyboard request is delayed by 100 ms so it runs after the view has been attached
        // and focused, not during view creation.
        value.postDelayed({
            activity.inputMethodManager.showSoftInput(value, 0)
        }, 100)

        vi.findViewById<View>(R.id.save).onClick {
            // The success callback shows its message through the application instance, so the
            // message still appears if the fragment has gone. The activity is finished only while
            // the fragment is still attached.
            UserBuffer.instance.updateInformation(
                    mapOf(
                            key to value.text.toString()
                    ),
                    {
                        // 更新信息完成
                        ModificationApp.getInstance().toastCenter("更新信息成功")
                        if (activity != null) {
                            activity.finish()
                        }
                    }
            )

        }
        return vi
    }
}
