// Stand-in for the Anko library (org.jetbrains.anko.sdk15.listeners): only the members this app calls.
package org.jetbrains.anko.sdk15.listeners

import android.view.View

/** Sets [l] as this view's click listener; it receives the clicked view. */
fun View.onClick(l: (v: View?) -> Unit) {
    setOnClickListener { v -> l(v) }
}
