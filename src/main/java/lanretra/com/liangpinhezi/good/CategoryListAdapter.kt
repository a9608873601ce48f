/*
 * Shows each GoodCategory as a category_choose_item row with its name. The row whose category
 * matches chooseCategory gets the left_second_bg color. All other rows get color 0, which is
 * transparent.
 */
package lanretra.com.liangpinhezi.good

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.model.good.GoodCategory
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.layoutInflater

class CategoryListAdapter (context: Context, categories: List<GoodCategory>) : ArrayAdapter<GoodCategory>(context, 0, categories){

    var chooseCategory: GoodCategory? = null

    private val secondColor by lazy {
        context.resources.getColor(R.color.left_second_bg)
    }

    fun itemBGColor(item: GoodCategory): Int {
        // Matching is by _id, so a different object with the same _id still counts as chosen. With
        // chooseCategory null, every row returns 0.
        return if (chooseCategory?._id == item._id) secondColor else 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val vi = convertView ?: context.layoutInflater.inflate(R.layout.category_choose_item, null)
        val holder = vi.tag as? ViewHolder ?: ViewHolder(vi)
        val item = getItem(position)
        holder.name.text = item.name
        holder.vi.backgroundColor = itemBGColor(item)
        return vi
    }

    class ViewHolder(val vi: View) {
        val name: TextView by lazy {
            vi.findViewById(R.id.name) as TextView
        }
    }
}
