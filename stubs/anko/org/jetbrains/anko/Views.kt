// Stand-in for the Anko library (org.jetbrains.anko): only the members this app calls.
// View builders: each makes the view, runs the block on it, and adds it to the enclosing ViewManager.
package org.jetbrains.anko

import android.content.Context
import android.view.ViewManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import org.jetbrains.anko.custom.ankoView

/** A horizontal LinearLayout that belongs to no parent (the caller adds it where it wants). */
inline fun Context.linearLayout(init: _LinearLayout.() -> Unit): LinearLayout {
    val view = _LinearLayout(this)
    view.init()
    return view
}

inline fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit): LinearLayout =
        ankoView({ ctx -> _LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL } }, init)

inline fun ViewManager.frameLayout(init: _FrameLayout.() -> Unit): FrameLayout =
        ankoView({ ctx -> _FrameLayout(ctx) }, init)

inline fun ViewManager.scrollView(init: _ScrollView.() -> Unit): ScrollView =
        ankoView({ ctx -> _ScrollView(ctx) }, init)

inline fun ViewManager.horizontalScrollView(init: _HorizontalScrollView.() -> Unit): HorizontalScrollView =
        ankoView({ ctx -> _HorizontalScrollView(ctx) }, init)

inline fun ViewManager.textView(init: TextView.() -> Unit): TextView =
        ankoView({ ctx -> TextView(ctx) }, init)

inline fun ViewManager.button(init: Button.() -> Unit): Button =
        ankoView({ ctx -> Button(ctx) }, init)
