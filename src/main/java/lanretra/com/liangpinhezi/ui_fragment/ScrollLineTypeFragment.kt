/*
 * A horizontal strip of tappable labels, one per name in the arguments, with one label highlighted
 * and scrolled to the middle. onCreateView inflates the layout and calls buildViews once.
 * buildViews adds the items and posts a 10 ms delayed task that measures them and sets each item's
 * width. slideToIndex marks the chosen item and calls makeIndexMiddle, which centres it using the
 * widths stored in textsWidth. Until the delayed task has run, every stored width is 0.
 */
package lanretra.com.liangpinhezi.ui_fragment

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.properties.Delegates
import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.util.screenWidth
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

class ScrollLineTypeFragment : RemainTaskFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The items are built once and their view is kept, so a recreated view (back from the
        // back stack) shows them again and the lazy lookups below stay bound to it.
        if (texts.isEmpty()) {
            vi = inflater.inflate(R.layout.scroll_line_type, null) as ViewGroup

            buildViews()
        }

        return vi
    }

    companion object {
        /**
         * The names go into the arguments, where the lazy names property reads them back; a
         * fragment built without this factory fails on arguments!!.
         */
        fun newInstance(names: Array<String>): ScrollLineTypeFragment {
            val fragment = ScrollLineTypeFragment()
            fragment.arguments = bundleOf(
                    "names" to names
            )

            return fragment
        }
    }

    /**
     * Read only in buildViews, so it must be set before the first view is created; later changes
     * are ignored.
     */
    var backgroundColor: Int? = null
    /**
     * Read at click time, so it can be set or replaced at any point.
     */
    var onIndexClickListener: OnIndexClickListener? = null
    private val container by lazy { vi.findViewById(R.id.container) as ViewGroup }
    private val scroll by lazy { vi.findViewById(R.id.scroll) as HorizontalScrollView }
    private var vi by Delegates.notNull<ViewGroup>()
    private val names by lazy { arguments!!.getStringArray("names") }
    /**
     * One slot per name, starting at 0, filled by the delayed task in buildViews.
     */
    private val textsWidth by lazy { names.map { 0 }.toMutableList() }

    private val texts: MutableList<TypeView> = mutableListOf()

    private val handler = Handler()

    private fun buildViews() {
        if (backgroundColor != null)
            vi.background = ColorDrawable(backgroundColor!!)

        container.measure(0, 0)

        names.forEachIndexed { index, s ->
            val textVi = activity!!.layoutInflater.inflate(R.layout.scroll_line_type_item, null)
            textVi.layoutParams = LinearLayout.LayoutParams(wrapContent, matchParent)
            // Each item captures its own position in names and reports that position to the
            // listener.
            textVi.onClick {
                onIndexClickListener?.onClick(index)
            }

            val text = TypeView(textVi, s)

            container.addView(textVi)
            text.notChoose()

            texts += text
        }

        // The delay lets the added items be attached before they are measured.
        handler.postDelayed({
            executeTask {
                vi.measure(0, 0)
                var width = vi.width
                // A width of 100 px or less, for example 0 before the first layout, is replaced by
                // the screen width.
                if (width <= 100) {
                    width = activity!!.screenWidth()
                }

                texts.forEach {
                    it.vi.measure(0, 0)
                }

                // Largest gap (dp) at which the item crossing the layout edge is shown between 30% and 70%
                fun getSuitableWidth(maxGap: Int, layoutWidth: Int): Int {
                    var best = maxGap

                    loop@ for (i in maxGap downTo 1) {
                        var totalWidth = 0

                        for (j in 0..texts.size - 1) {
                            val right = totalWidth + activity!!.dip(i) * 2 + texts[j].vi.measuredWidth

                            if (right >= layoutWidth) {
                                if (activity!!.dip(i) + totalWidth + texts[j].vi.measuredWidth * 0.3 < layoutWidth && activity!!.dip(i) + totalWidth + texts[j].vi.measuredWidth * 0.7 > layoutWidth) {
                                    best = i
                                    break@loop
                                }

                                break
                            }

                            totalWidth = right
                        }
                    }

                    if (best == 1)
                        best = maxGap

                    return best
                }

                val gap = getSuitableWidth(20, width)

                texts.forEachIndexed { i, typeView ->
                    textsWidth[i] = typeView.vi.measuredWidth + activity!!.dip(gap * 2)

                    val params = typeView.vi.layoutParams
                    params.width = textsWidth[i]
                    typeView.vi.layoutParams = params
                }
            }
        }, 10L)

    }

    /**
     * Example: widths [100,120,140], view width 300, index 2. left=220, targetLeft=(300-140)/2=80,
     * so the scroll moves to 140.
     */
    private fun makeIndexMiddle(index: Int, absolute: Boolean = false) {
        if (index < textsWidth.size) {
            val screenWidth = vi.measuredWidth

            val left = textsWidth.subList(0, index).sum()
            val targetLeft = (screenWidth - textsWidth[index]) / 2

            when {
                absolute -> scroll.scrollX = left - targetLeft
                else -> scroll.smoothScrollTo(left - targetLeft, 0)
            }
        }

    }

    /**
     * Every other item is reset, so one item at most is highlighted; an index past the end leaves
     * none highlighted and no scroll.
     */
    fun slideToIndex(index: Int, absolute: Boolean = false) {
        executeTask {
            texts.forEachIndexed { i, typeView ->
                if (i == index)
                    typeView.choose()
                else
                    typeView.notChoose()
            }

            makeIndexMiddle(index, absolute)
        }

    }

    interface OnIndexClickListener {
        fun onClick(index: Int)
    }

    /**
     * Wraps one inflated item view, with its label and the underline shown under the chosen item.
     */
    private inner class TypeView(val vi: View, text: String) {
        val name by lazy { vi.findViewById(R.id.name) as TextView }
        val line by lazy { vi.findViewById(R.id.line) as View }

        val baseSize: Float
        init {
            name.text = text
            baseSize = name.textSize
        }

        /**
         * Differs from notChoose only in the underline visibility and the text colour; both set
         * the same 14 size.
         */
        fun choose() {
            line.visibility = View.VISIBLE
            name.textSize = 14f
            name.textColor = activity!!.resources.getColor(R.color.theme_green)
        }

        fun notChoose() {
            line.visibility = View.INVISIBLE
            name.textSize = 14f
            name.textColor = activity!!.resources.getColor(R.color.grey)
        }
    }

}
