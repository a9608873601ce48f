/*
 * Shows a static layout whose resource id is passed through newInstance, with no other behaviour.
 */
package lanretra.com.liangpinhezi.ui_fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import org.jetbrains.anko.bundleOf

class NoOperationFragment : Fragment() {

    companion object {
        fun newInstance(res: Int) = NoOperationFragment().apply {
            arguments = bundleOf("res" to res)
        }
    }

    /**
     * Read lazily from the arguments, so the fragment has to be created through newInstance for
     * the id to be there.
     */
    private val res by lazy { arguments.getInt("res") }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(res, null)
    }
}
