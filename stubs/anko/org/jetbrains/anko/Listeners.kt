// Stand-in for the Anko library (org.jetbrains.anko): only the members this app calls.
// Listener helpers: a Kotlin lambda set as the view's click / item-click listener.
package org.jetbrains.anko

import android.view.View
import android.widget.AdapterView

/** Sets [l] as this view's click listener; it receives the clicked view. */
fun View.onClick(l: (v: View?) -> Unit) {
    setOnClickListener { v -> l(v) }
}

/** Sets [l] as this adapter view's item-click listener: (parent, item view, position, row id). */
fun AdapterView<*>.onItemClick(l: (p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) -> Unit) {
    setOnItemClickListener { parent, view, position, id -> l(parent, view, position, id) }
}
