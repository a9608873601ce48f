/*
 * Segmented selector: a horizontal row of equal-width text segments, inset by margins, with a
 * round count badge floating over each segment. setDataArray must run first, because it stores the
 * labels and builds the parallel segment and badge lists that setBadge and chooseIndex index into;
 * calling those earlier fails on the unset data or on empty lists. Tapping a segment restyles the
 * segments so only that one looks selected, then reports its position to the listener.
 */
package lanretra.com.liangpinhezi.ui_view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.properties.Delegates
import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.util.screenWidth
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

class BuyTypeIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    enum class ChooseState {
        Choose,NotChoose
    }

    private var background: Int by Delegates.notNull()
    private var leftRight: Int by Delegates.notNull()
    private var topBottom: Int by Delegates.notNull()
    private var data: Array<String> by Delegates.notNull()
    private var onItemClickListener:OnItemClickListener? = null

    private val themeGreen by lazy { context.resources.getColor(R.color.theme_green) }

    private val badges = mutableListOf<TextView>()
    private val texts = mutableListOf<TextView>()

    init {
        // Styled attributes are read once during construction, and the TypedArray is recycled
        // straight after.
        context.obtainStyledAttributes(attrs, R.styleable.BuyTypeIndicatorView).run { buildAttrs(); recycle() }
    }

    interface OnItemClickListener{
        fun onItemClick(position:Int)
    }

    /**
     * Indexes 0 to 2 are positions in the BuyTypeIndicatorView styleable; missing attributes fall
     * back to theme green and zero margins.
     */
    private fun TypedArray.buildAttrs(){
        background = getColor(0, themeGreen)
        leftRight = getDimension(1, 0f).toInt()
        topBottom = getDimension(2, 0f).toInt()
    }

    fun setDataArray(data:Array<String>, onItemClickListener:OnItemClickListener?){
        this.data = data
        this.onItemClickListener = onItemClickListener
        // Rebuilds from scratch, so calling again with new labels replaces the old segments and
        // badges.
        removeAllViews()
        buildAllViews()
    }

    fun setBadge(index:Int, badge:Int){
        val text = badges[index]
        text.setText(badge.toString())
        // A count of zero or less hides the badge; for example, 3 shows "3" and 0 hides it.
        text.visibility = if(badge <= 0) View.INVISIBLE else View.VISIBLE
    }

    /**
     * An index outside the segments leaves every segment in the unselected style.
     */
    fun chooseIndex(index:Int){
        texts.forEachIndexed { i, it ->
            setTextState(it, if(index == i) ChooseState.Choose else ChooseState.NotChoose, i)
        }
    }

    private fun setTextState(text:TextView, state: ChooseState, index:Int){
        if(state == ChooseState.Choose){
            text.backgroundColor = Color.TRANSPARENT
            text.textColor = themeGreen
        }else {
            // Only the first segment gets the left shape; every later segment, middle ones
            // included, uses the right shape.
            val bg = if(index == 0) R.drawable.buy_type_left_shape else R.drawable.buy_type_right_shape
            text.background = context.resources.getDrawable(bg)
            text.textColor = Color.WHITE
        }
    }

    // Badge sits just right of the segment's centre, overlapping its top edge
    private fun generateBadgeText(index:Int):TextView{
        // Uses the screen width, not the measured width, so placement assumes the view spans the
        // screen. Example: a 1080 px screen, leftRight 30, three labels and index 1 give 1020 / 3
        // = 340 per segment and left = 30 + 340 + 170 + dip(12).
        val linearWidth = context.screenWidth() - leftRight * 2
        val singleWidth = linearWidth / data.size
        val left = leftRight + singleWidth * index + singleWidth / 2 + context.dip(12)
        val top = topBottom - context.dip(5)
        val diameter = context.dip(20)
        return TextView(context).apply {
            textColor = Color.WHITE
            gravity = Gravity.CENTER
            val params = FrameLayout.LayoutParams(diameter, diameter).apply {
                leftMargin = left
                topMargin = top
            }
            layoutParams = params
        }
    }

    private fun buildAllViews(){
        val linear = LinearLayout(context).apply {
            val params = FrameLayout.LayoutParams(matchParent, matchParent).apply {
                leftMargin = leftRight
                rightMargin = leftRight
                topMargin = topBottom
                bottomMargin = topBottom
            }
            layoutParams = params
            orientation = LinearLayout.HORIZONTAL
            background = context.resources.getDrawable(R.drawable.buy_corner_type_bg)
        }
        addView(linear)

        // Cleared so list positions stay aligned with the current labels after a rebuild.
        texts.clear()
        badges.clear()
        data.forEachIndexed { i, it ->
            val text = TextView(context).apply {
                text = it
                layoutParams = LinearLayout.LayoutParams(0, matchParent).apply { weight = 1f }
                textSize = 15f
                gravity = Gravity.CENTER
            }
            linear.addView(text)
            texts.add(text)
            val badge = generateBadgeText(i).apply { visibility = View.INVISIBLE }
            // Added to the frame after the row, so badges draw above the segments.
            addView(badge)
            badges.add(badge)
        }

        // The first segment starts selected; with no labels nothing is built or selected.
        chooseIndex(0)
        texts.forEachIndexed { i, it ->
            it.onClick {
                chooseIndex(i)
                // The listener is told only after the new selection is shown; with a null listener
                // the tap just changes the selection.
                onItemClickListener?.onItemClick(i)
            }
        }
    }

}
