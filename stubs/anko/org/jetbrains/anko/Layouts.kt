// Stand-in for the Anko library (org.jetbrains.anko): only the members this app calls.
// The layouts the builders make: each gives its children lparams(...) of its own LayoutParams type.
@file:Suppress("ClassName")
package org.jetbrains.anko

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ScrollView

open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    /** Gives this child LinearLayout.LayoutParams(width, height), then runs [init] on them. */
    inline fun <T : View> T.lparams(
            width: Int = wrapContent,
            height: Int = wrapContent,
            init: LinearLayout.LayoutParams.() -> Unit = {}
    ): T {
        val params = LinearLayout.LayoutParams(width, height)
        params.init()
        this.layoutParams = params
        return this
    }

    /** Gives this child LinearLayout.LayoutParams(width, height, weight), then runs [init] on them. */
    inline fun <T : View> T.lparams(
            width: Int = wrapContent,
            height: Int = wrapContent,
            weight: Float,
            init: LinearLayout.LayoutParams.() -> Unit = {}
    ): T {
        val params = LinearLayout.LayoutParams(width, height, weight)
        params.init()
        this.layoutParams = params
        return this
    }
}

/** The children of the frame-like layouts get FrameLayout.LayoutParams. */
interface _FrameChildren {
    /** Gives this child FrameLayout.LayoutParams(width, height), then runs [init] on them. */
    fun <T : View> T.lparams(
            width: Int = wrapContent,
            height: Int = wrapContent,
            init: FrameLayout.LayoutParams.() -> Unit = {}
    ): T {
        val params = FrameLayout.LayoutParams(width, height)
        params.init()
        this.layoutParams = params
        return this
    }
}

open class _FrameLayout(ctx: Context) : FrameLayout(ctx), _FrameChildren

open class _ScrollView(ctx: Context) : ScrollView(ctx), _FrameChildren {
    /** Whether the content is stretched to fill the viewport. */
    var fillViewport: Boolean
        get() = isFillViewport
        @JvmName("changeFillViewport")
        set(value) = setFillViewport(value)
}

open class _HorizontalScrollView(ctx: Context) : HorizontalScrollView(ctx), _FrameChildren {
    /** Whether the content is stretched to fill the viewport. */
    var fillViewport: Boolean
        get() = isFillViewport
        @JvmName("changeFillViewport")
        set(value) = setFillViewport(value)
}
