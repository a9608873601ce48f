/*
 * Lays goods out in a two-column grid. The adapter installs a GridLayoutManager on the
 * RecyclerView it is given, inflates single_good for each cell and hands each Good to its
 * ViewHolder. The holder fills in image, name, prices, sales and discount, and opens a web detail
 * page on click. ItemDecoration sets the spacing around cells and is attached separately by the
 * caller.
 */
package lanretra.com.liangpinhezi.good

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.nostra13.universalimageloader.core.ImageLoader
import java.text.DecimalFormat
import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.model.good.Good
import lanretra.com.liangpinhezi.util.ImageLoaderConfig
import lanretra.com.liangpinhezi.util.startSingleWebView
import lanretra.com.liangpinhezi.util.toHttpThumbImageUrl
import org.jetbrains.anko.dip

class GoodAdapter(val goodList: List<Good>, val rv: RecyclerView) : RecyclerView.Adapter<GoodAdapter.ViewHolder>() {

    init {
        rv.layoutManager = GridLayoutManager(rv.context, 2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder? {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.single_good, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val good = goodList[position]
        holder.showGood(good)
    }

    override fun getItemCount(): Int {
        return goodList.size
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        val format = DecimalFormat("0.0")
        val cover = view.findViewById(R.id.cover) as ImageView
        val name = view.findViewById(R.id.name) as TextView
        val price = view.findViewById(R.id.price) as TextView
        val originPrice = view.findViewById(R.id.origin_price) as TextView
        val sellNumber = view.findViewById(R.id.sell_number) as TextView
        val discount = view.findViewById(R.id.discount) as TextView
        var good: Good? = null

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // Uses the good stored by the latest showGood, so a recycled holder opens the page for
            // the item it shows now.
            view.context?.startSingleWebView("商品详情", "good/detail?id=${good?._id}", false)
        }

        fun showGood(good: Good) {
            this.good = good
            ImageLoader.getInstance().displayImage(good.thumbnail?.toHttpThumbImageUrl(), cover,  ImageLoaderConfig.diskCacheConfig)
            name.text = good.name

            // When childGood has entries, the first child's price, original price and sold count
            // are shown instead of the parent's.
            var (priceThis, originPriceThis, sellNumberThis) = if (good.childGood != null && good.childGood.size > 0) {
                good.childGood.first().let {
                    Triple(it.price, it.originPrice, it.soldNO)
                }
            } else {
                Triple(good.price, good.originPrice, good.soldNO)
            }
            price.text = "￥$priceThis"
            originPrice.text = "￥$originPriceThis"
            // A zero original price yields an empty discount, avoiding a division by zero.
            // Otherwise, price 45 over original 60 gives 0.75 × 10 = 7.5, formatted with one
            // decimal.
            discount.text = if (originPriceThis == 0.0) {
                ""
            } else {
                "${format.format(priceThis / originPriceThis * 10)}折"
            }
            sellNumber.text = "销量${sellNumberThis.toInt()}件"
        }
    }

    class ItemDecoration(val context: Context) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            val position = parent.getChildLayoutPosition(view)

            outRect.top = context.dip(5)
            outRect.bottom = context.dip(5)
            outRect.left = context.dip(10)


            // In the two-span grid, even positions fall in the left column and get no right inset,
            // while odd ones get 10dp. With the 10dp left inset on every cell, the gap between and
            // beside columns is 10dp.
            if (position % 2 == 0) {
                outRect.right = 0
            } else {
                outRect.right = context.dip(10)
            }
        }
    }
}
