/*
 * Draws a dashed bar: gray rectangles 10 px wide and the full view height, separated by 10 px gaps
 * across the measured width.
 */
package lanretra.com.liangpinhezi.ui_view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class LineSpaceView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    internal val gray = Color.rgb(215, 215, 215)

    private val step = 10
    private val paint by lazy { Paint().apply { color = gray } }
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        var left = 0
        while (left < measuredWidth){
            val right = Math.min(step + left, measuredWidth)
            canvas?.drawRect(RectF(left.toFloat(), 0f, right.toFloat(), measuredHeight.toFloat()), paint)
            // Clamped to the width so the loop ends; for a width of 25, it draws 0 to 10, then 20
            // to 25, then stops.
            left = Math.min(measuredWidth, right + step)
        }
    }

}
