/*
 * Anko-style builder that creates a ListViewForScrollView with the parent's context, runs the init
 * block, then adds it to the parent.
 */
package lanretra.com.liangpinhezi.ui_view

import android.view.ViewManager
import org.jetbrains.anko.internals.AnkoInternals

inline fun ViewManager.listViewForScrollView(init:ListViewForScrollView.() -> Unit):ListViewForScrollView{
    val view = ListViewForScrollView(AnkoInternals.getContext(this))
    view.init()
    AnkoInternals.addView(this, view)
    return view
}
