/*
 * Draws a row of equal-width labels inside a rounded background, with a red count badge floating
 * over each label. The styled colour and margins are read once at construction. setDataArray
 * rebuilds every child and fills the texts and badges lists, which chooseIndex and setBadge look
 * up by position. Tapping a label selects it and then reports its position to the current
 * listener.
 */
package lanretra.com.liangpinhezi.ui_view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.properties.Delegates
import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.util.screenWidth
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

class TypeIndicatorView : FrameLayout {
    /**
     * Labels and badges are added in the same order, so position i in both lists refers to the
     * same item.
     */
    private val texts = mutableListOf<TextView>()
    private val badges = mutableListOf<TextView>()
    /**
     * Styled colour used for unselected label text and for dividers; it is not the view's drawable
     * background.
     */
    private var background by Delegates.notNull<Int>()
    private var leftRight by Delegates.notNull<Int>()
    private var topBottom by Delegates.notNull<Int>()
    private var data by Delegates.notNull<Array<String>>()
    internal var onItemClickListener: OnItemClickListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TypeIndicatorView)
        buildAttrs(typedArray)
        typedArray.recycle()
    }

    private fun buildAttrs(typedArray: TypedArray) {
        // Attributes are read by position in the styleable: the colour falls back to gray, and
        // both margins fall back to zero pixels.
        background = typedArray.getColor(0, Color.GRAY)
        leftRight = typedArray.getDimension(1, 0f).toInt()
        topBottom = typedArray.getDimension(2, 0f).toInt()
    }

    fun setDataArray(data: Array<String>, onItemClickListener: OnItemClickListener?) {
        this.data = data
        this.onItemClickListener = onItemClickListener
        removeAllViews()
        buildAllViews()
    }

    /**
     * The index must refer to an item from the last setDataArray call, or the list lookup throws;
     * a count of zero or less hides the badge but still writes its text.
     */
    fun setBadge(index: Int, badge: Int) {
        val text = badges[index]
        text.text = badge.toString()
        text.visibility = if (badge <= 0) INVISIBLE else VISIBLE
    }

    fun chooseIndex(index: Int) {
        // Visits every label, so at most one is marked chosen; an index outside the range leaves
        // all of them unchosen.
        texts.forEachIndexed { i, view ->
            setTextState(view, if (index == i) {
                ChooseState.Choose
            } else {
                ChooseState.NotChoose
            }, i)
        }
    }

    private fun setTextState(text: TextView, state: ChooseState, index: Int) {
        if (state == ChooseState.Choose) {
            // A transparent background lets the row's rounded background show behind the chosen
            // label's white text.
            text.setBackgroundColor(Color.TRANSPARENT)
            text.textColor = Color.WHITE
        } else {
            // Only the first label takes the left-hand shape; every later one uses the right-hand
            // shape.
            val bg = if (index == 0) {
                R.drawable.type_left_shape
            } else {
                R.drawable.type_right_shape
            }
            text.background = context.resources.getDrawable(bg)
            text.textColor = background
        }
    }

    // Round badge placed just right of the centre of its item, overlapping the top edge
    private fun generateBadgeText(index: Int): TextView {
        // Positions assume the row spans the screen width. Example: a screen of 1080 with margin
        // 30 and three items gives 1020, so 340 per item, and item 1 sits at 30 + 340 + 170 plus
        // 12dp.
        val linearWidth = context.screenWidth() - leftRight * 2
        val singleWidth = linearWidth / data.size
        val left = leftRight + singleWidth * index + singleWidth / 2 + context.dip(12)
        val top = topBottom - context.dip(5)
        val diameter = context.dip(20)
        return TextView(context).apply {
            background = GradientDrawable().apply {
                setColor(Color.RED)
                cornerRadius = diameter / 2f
                setStroke(context.dip(1f), Color.WHITE)
            }
            textColor = Color.WHITE
            gravity = Gravity.CENTER
            layoutParams = FrameLayout.LayoutParams(diameter, diameter).apply {
                leftMargin = left
                topMargin = top
            }
        }
    }

    private fun buildAllViews() {
        val linear = LinearLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(matchParent, matchParent).apply {
                leftMargin = leftRight
                rightMargin = leftRight
                topMargin = topBottom
                bottomMargin = topBottom
            }
            orientation = LinearLayout.HORIZONTAL
            background = context.resources.getDrawable(R.drawable.corner_type_bg)
        }
        addView(linear)
        texts.clear()
        badges.clear()
        data.forEachIndexed { i, s ->
            val text = TextView(context).apply {
                text = s
                layoutParams = LinearLayout.LayoutParams(0, matchParent).apply {
                    weight = 1f
                }
                textSize = 12f
                gravity = Gravity.CENTER

            }
            linear.addView(text)
            texts.add(text)
            val badge = generateBadgeText(i).apply {
                visibility = View.INVISIBLE
            }
            // Added to the frame after the row, so each badge draws over it and is placed by its
            // own margins.
            addView(badge)
            badges.add(badge)

            if (i != data.size - 1) {
                val line = View(context)
                line.layoutParams = LinearLayout.LayoutParams(1, matchParent)
                line.setBackgroundColor(background)
                linear.addView(line)
            }
        }
        // Runs after all labels exist, so the first item starts out chosen.
        chooseIndex(0)
        texts.forEachIndexed { i, view ->
            view.onClick {
                chooseIndex(i)
                // The listener is read at tap time, so replacing it later takes effect without a
                // rebuild.
                onItemClickListener?.onItemClick(i)
            }
        }
    }

    enum class ChooseState {
        Choose, NotChoose
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
