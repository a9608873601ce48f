// Stand-in for the Anko library (org.jetbrains.anko): only the members this app calls.
// Property-style accessors for a few view and layout-params settings.
package org.jetbrains.anko

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** The text colour (the current one when read). */
var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

/** The background as a plain colour; reads 0 when the background is not a plain colour. */
var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: 0
    set(value) = setBackgroundColor(value)

/** Left and right margins together; reads the left margin. */
var ViewGroup.MarginLayoutParams.horizontalMargin: Int
    get() = leftMargin
    set(value) {
        // This stub lets textColor, backgroundColor and horizontalMargin be read. In Anko, reading
        // them does not compile.
        leftMargin = value
        rightMargin = value
    }
