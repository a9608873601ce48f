/*
 * Detaches a view from its parent only when that parent is a ViewGroup.
 */
package lanretra.com.liangpinhezi.util

import android.view.View
import android.view.ViewGroup

fun View.removeFromSuperView() {
    (parent as? ViewGroup)?.removeView(this)
}
