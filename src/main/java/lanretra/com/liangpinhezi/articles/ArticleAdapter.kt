/*
 * Binds Article items to rows of the article_item layout for a list. Each row shows visit, love
 * and comment counts, the name, a love icon chosen by the article's love flag, and a cover image
 * loaded asynchronously. Row views are reused through convertView, and a ViewHolder caches the
 * row's child views.
 */
package lanretra.com.liangpinhezi.articles

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.nostra13.universalimageloader.core.ImageLoader

import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.model.support.Article
import lanretra.com.liangpinhezi.util.ImageLoaderConfig
import lanretra.com.liangpinhezi.util.ImageViewUtil
import lanretra.com.liangpinhezi.util.toHttpImageUrl

import org.jetbrains.anko.layoutInflater

class ArticleAdapter(context: Context, objects: List<Article>) : ArrayAdapter<Article>(context, 0, objects) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        // A fill-width ImageView is added to the image container only when a row is freshly
        // inflated. Recycled rows already contain it.
        val vi = convertView ?: context.layoutInflater.inflate(R.layout.article_item, null).apply {
            //将图片添加进article_item里面的image区域
            findViewById<ViewGroup>(R.id.image).addView(ImageViewUtil.getImageViewFillWidth(context))
        }

        // Uses the ViewHolder kept in the view's tag if there is one. Otherwise it looks the views
        // up again from the row.
        val holder = vi.tag.let { if (it == null || it !is ViewHolder) ViewHolder(vi) else it }

        // Inside apply, visit and the other names refer to the article's own properties. The !!
        // means a null item at this position throws.
        val article = getItem(position)!!.apply {
            holder.visit.text = visit.toString()
            holder.love.text = loveNumber.toString()
            holder.comment.text = commentNumber.toString()
            holder.name.text = name.toString()
        }

        holder.loveImage.setImageResource(if (article.love) R.drawable.love_on else R.drawable.love_off)

        // The cover is turned into an http URL and loaded with the disk cache config. Loading is
        // asynchronous, so the ImageView fills in after getView returns.
        ImageLoader.getInstance().displayImage(article.cover.toHttpImageUrl(), holder.image, ImageLoaderConfig.diskCacheConfig)
        return vi
    }

    class ViewHolder(vi: View) {
        /**
         * Relies on the ImageView added during inflation being child 0 of the image container. If
         * it is not, the cast throws.
         */
        val image: ImageView = vi.findViewById<ViewGroup>(R.id.image).getChildAt(0) as ImageView
        val visit: TextView = vi.findViewById(R.id.visit)
        val love: TextView = vi.findViewById(R.id.love)
        val comment: TextView = vi.findViewById(R.id.comment)
        val name: TextView = vi.findViewById(R.id.name)
        val loveImage: ImageView = vi.findViewById(R.id.loveImage)
    }
}
