package lanretra.com.liangpinhezi.chat

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.nostra13.universalimageloader.core.ImageLoader

import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.util.ImageLoaderConfig
import lanretra.com.liangpinhezi.util.TimeUtil
import lanretra.com.liangpinhezi.util.toHttpThumbImageUrl

import org.jetbrains.anko.layoutInflater

class ChatListAdapter(context: Context?, objects: List<ChatListModel>) : ArrayAdapter<ChatListModel>(context, 0, objects) {

    class ViewHolder(vi: View) {
        val head by lazy { vi.findViewById(R.id.head) as ImageView }
        val nickname by lazy { vi.findViewById(R.id.nickname) as TextView }
        val refreshDate by lazy { vi.findViewById(R.id.refreshDate) as TextView }
        val content by lazy { vi.findViewById(R.id.content) as TextView }
        val unread by lazy { vi.findViewById(R.id.unread) as TextView }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val vi = convertView ?: context.layoutInflater.inflate(R.layout.chat_list_item, null)
        val holder = (vi.tag as? ViewHolder) ?: ViewHolder(vi)
        vi.tag = holder
        val model = getItem(position)

        ImageLoader.getInstance().displayImage(model.user.face?.toHttpThumbImageUrl(), holder.head, ImageLoaderConfig.diskCacheConfig)

        holder.nickname.text = model.user.nickname

        if (model.chat != null) {
            holder.refreshDate.visibility = View.VISIBLE
            holder.refreshDate.text = TimeUtil.beforeTime(model.chat!!.addDate, null)
        } else {
            holder.refreshDate.visibility = View.INVISIBLE
        }

        holder.content.text = when {
            model.chat?.type == "image" -> "图片"
            else -> model.chat?.content
        }

        holder.unread.text = "${model.unread}"
        holder.unread.visibility = if (model.unread > 0) View.VISIBLE else View.INVISIBLE


        return vi
    }
}
