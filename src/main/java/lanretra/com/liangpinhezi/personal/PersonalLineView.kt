/*
 * A single row of the personal page that inflates its own layout and sets itself up from the
 * PersonalLineView styleable attributes, read by index. Those attributes control the arrow, the
 * divider, the label, an optional icon, a key and whether a tap opens a property editor for that
 * key. refresh() later fills the right-hand text from the cached user, using the same key.
 */
package lanretra.com.liangpinhezi.personal

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.singleton.UserBuffer
import lanretra.com.liangpinhezi.util.startChangeProperty
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

class PersonalLineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    val left: TextView by lazy { findViewById(R.id.left) as TextView }
    val right: TextView by lazy { findViewById(R.id.right) as TextView }
    val arrow: View by lazy { findViewById(R.id.arrow) as View }
    val line: View by lazy { findViewById(R.id.line) as View }
    val leftImage: ImageView by lazy { findViewById(R.id.leftImage) as ImageView }
    val point: View by lazy { findViewById(R.id.point) as View }
    var key: String? = null
    init {
        buildViews(context.obtainStyledAttributes(attrs,R.styleable.PersonalLineView))
    }
    private fun buildViews(typeArray: TypedArray) {
        // Must run first, because the lazy child fields look up their views on first access and
        // those views exist only after this inflation.
        context.layoutInflater.inflate(R.layout.personal_line,this,true)
        arrow.visibility = if (typeArray.getBoolean(0,true)) View.VISIBLE else View.GONE
        line.visibility = if (typeArray.getBoolean(1,true)) View.VISIBLE else View.GONE
        left.text = typeArray.getString(2)
        val id = typeArray.getResourceId(3,0)
        // A resource id of 0 means no icon attribute was given, so the image is hidden.
        if(id == 0) {
            leftImage.visibility = View.GONE
        }
        else
            leftImage.setImageResource(id)
        key = typeArray.getString(4)
        // A tap handler is attached only when attribute 5 is true; key must then be set, or the !!
        // throws when the row is tapped.
        if(typeArray.getBoolean(5,false))
            onClick {
                context.startChangeProperty(key!!,left.text.toString())
            }
        typeArray.recycle()
    }
    fun refresh() {
        // Looks up the value for key on the cached user; with no user cached, the text is set to
        // null.
        right.text = UserBuffer.instance.user?.getValueForKey(key)
    }
}
