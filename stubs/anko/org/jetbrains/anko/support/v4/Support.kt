// Stand-in for the Anko library (org.jetbrains.anko.support.v4): only the members this app calls.
package org.jetbrains.anko.support.v4

import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.view.ViewManager
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView

/**
 * Builds a view tree for this Fragment with [init]; the root view built in the block is the
 * result's `view`. Call it while the Fragment is attached (e.g. in onCreateView).
 */
inline fun Fragment.UI(init: AnkoContext<Fragment>.() -> Unit): AnkoContext<Fragment> {
    val activity = this.activity ?: throw IllegalStateException("Fragment $this is not attached to an activity")
    val context = AnkoContext<Fragment>(activity, this)
    context.init()
    return context
}

inline fun ViewManager.swipeRefreshLayout(init: SwipeRefreshLayout.() -> Unit): SwipeRefreshLayout =
        ankoView({ ctx -> SwipeRefreshLayout(ctx) }, init)

/** Sets [l] as this layout's refresh listener. */
fun SwipeRefreshLayout.onRefresh(l: () -> Unit) {
    setOnRefreshListener { l() }
}
