/*
 * Binds comment rows for a list: getView reuses or inflates a chat_list_item row, wraps it in a
 * ViewHolder, then fills the face thumbnail through ImageLoader, the nickname, the content and a
 * relative time from the add date.
 */
package lanretra.com.liangpinhezi.chat

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.nostra13.universalimageloader.core.ImageLoader

import org.jetbrains.anko.layoutInflater

import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.util.ImageLoaderConfig
import lanretra.com.liangpinhezi.util.toHttpThumbImageUrl
import lanretra.com.liangpinhezi.util.TimeUtil

class CommentAdapter(context: Context, comments: List<CommentListModel>) :
        ArrayAdapter<CommentListModel> (context, 0, comments) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        // A recycled row is reused; only without one is a new row inflated, with no parent.
        val vi = convertView ?: context.layoutInflater.inflate(R.layout.chat_list_item, null)

        // Uses the tag when it is a ViewHolder, otherwise builds a new holder over this row.
        val holder = vi.tag as? ViewHolder ?: ViewHolder(vi)

        val comment = getItem(position)

        ImageLoader.getInstance().displayImage(
                comment.user.face?.toHttpThumbImageUrl(),
                holder.head,
                ImageLoaderConfig.memCacheConfig)

        holder.nickname.text = comment.user.nickname
        holder.content.text = comment.comment.content
        holder.refreshDate.text = TimeUtil.beforeTime(comment.comment.addDate, null)
        // The unread badge is hidden on every bind, since comment rows never show it.
        holder.unread.visibility = View.GONE

        return vi
    }

    class ViewHolder(vi: View) {
        val head: ImageView by lazy { vi.findViewById(R.id.head) as ImageView }
        val nickname: TextView by lazy { vi.findViewById(R.id.nickname) as TextView }
        val refreshDate: TextView by lazy { vi.findViewById(R.id.refreshDate) as TextView}
        val content: TextView by lazy { vi.findViewById(R.id.content) as TextView }
        val unread: TextView by lazy { vi.findViewById(R.id.unread) as TextView }
    }
}
