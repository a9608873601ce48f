// Stand-in for the Anko library (org.jetbrains.anko): only the members this app calls.
// AnkoContext: the root ViewManager of a UI { } block; it holds the one root view built in it.
package org.jetbrains.anko

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager

class AnkoContext<out T>(val ctx: Context, val owner: T) : ViewManager {
    private var root: View? = null

    /** The root view built in the block. */
    val view: View
        get() = root ?: throw IllegalStateException("No view was built in this AnkoContext")

    override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
        if (view == null) return
        if (root != null) throw IllegalStateException("An AnkoContext holds one root view; it has one already")
        if (params != null) view.layoutParams = params
        root = view
    }

    override fun updateViewLayout(view: View?, params: ViewGroup.LayoutParams?) {
        throw UnsupportedOperationException("AnkoContext.updateViewLayout")
    }

    override fun removeView(view: View?) {
        throw UnsupportedOperationException("AnkoContext.removeView")
    }
}
