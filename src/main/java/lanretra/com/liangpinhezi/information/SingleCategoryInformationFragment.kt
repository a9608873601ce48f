package lanretra.com.liangpinhezi.information

import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.ListView
import android.widget.ScrollView

import com.alibaba.fastjson.JSON
import com.android.volley.Response
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshScrollView

import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.model.good.GoodCategory
import lanretra.com.liangpinhezi.model.information.Information
import lanretra.com.liangpinhezi.singleton.SchoolUtil
import lanretra.com.liangpinhezi.singleton.ZhugeioUtil
import lanretra.com.liangpinhezi.util.HttpUtil
import lanretra.com.liangpinhezi.util.startInformationDetail
import lanretra.com.liangpinhezi.util.toUrlEncoder

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.dip
import org.jetbrains.anko.onItemClick
import org.jetbrains.anko.toast

class SingleCategoryInformationFragment : Fragment(), PullToRefreshBase.OnRefreshListener2<ScrollView> {

    private val type by lazy { arguments.getString("type") }
    private val category by lazy { arguments.getParcelable<GoodCategory>("category")}
    /**
     * The view lookups rely on vi, which is set in onCreateView; they must not be read before
     * that. The inflated view is kept, so a recreated view is the same tree they were bound to.
     */
    private val scroll by lazy { vi!!.findViewById(R.id.scrollView) as PullToRefreshScrollView }
    private val list by lazy { vi!!.findViewById((R.id.listView)) as ListView }
    private val data = mutableListOf<Information>()
    private var pageNum = 0
    private val pageSize = 10
    private val adapter by lazy { InformationAdapter(activity,0,data) }
    private val handler by lazy { Handler() }
    // One-time list setup and initial load, triggered on the first resume
    private val firstInit by lazy {
        list.adapter = adapter
        val animation = AnimationUtils.loadAnimation(activity, R.anim.item_slide)
        val controller = LayoutAnimationController(animation)
        controller.delay = 0.5.toFloat()
        controller.order = LayoutAnimationController.ORDER_NORMAL
        list.layoutAnimation = controller
        list.onItemClick { parent, view, position, id ->
            activity.startInformationDetail(data[position])
            ZhugeioUtil.track("点击信息",hashMapOf("信息名" to data[position].name,"分类名" to data[position].rootCategory.name))
        }
        scroll.setOnRefreshListener(this)
        refresh()
    }
    private var vi:View? = null

    companion object {
        fun newInstance(category: GoodCategory, type:String): SingleCategoryInformationFragment{
            val fragment = SingleCategoryInformationFragment()
            fragment.arguments = bundleOf("category" to category, "type" to type)
            return fragment
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        vi = vi ?: inflater.inflate(R.layout.single_information_category,null)
        return vi
    }

    override fun onResume() {
        super.onResume()
        // Touching the lazy value runs the setup block once. Later resumes do nothing, so the list
        // is not reloaded on return.
        firstInit
    }

    private fun refresh(success:(()->Unit)? = null){
        // The type argument is used as the query parameter name, with the category id as its
        // value.
        val url = "https://www.shop.example/information/newget?${type}=${category._id}&pageSize=$pageSize&pageNum=$pageNum&school=${SchoolUtil.instance.school.toUrlEncoder()}"
        HttpUtil.getIdentify(url,
                Response.Listener<String> { response ->
                    activity?.let {
                        // Fires on error too, otherwise the pull-to-refresh spinner would stay
                        // visible; skipped when the fragment is detached.
                        scroll.onRefreshComplete()
                        val res = JSON.parseArray(response, Information::class.java)
                        // Any empty page, the first one included, shows the "no more" toast.
                        if (res.size == 0) it.toast("没有更多了")
                        // Page 0 replaces the list, later pages append. A pull-down that returns
                        // nothing also empties the list.
                        if (pageNum == 0) data.clear()
                        data.addAll(res)
                        adapter.notifyDataSetChanged()
                        success?.invoke()
                    }
                },
                Response.ErrorListener {
                    // A failed pull-up gives its page back, so the next pull-up asks for it again.
                    if (pageNum > 0) pageNum --
                    activity?.let {
                        scroll.onRefreshComplete()
                    }
                }
        )
    }

    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ScrollView>?) {
        pageNum = 0
        refresh()
    }

    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ScrollView>?) {
        // The page counter advances before the request; it is rolled back when the request fails,
        // but not on an empty page, so after one the next pull-up asks for the following page.
        pageNum ++
        refresh({
            // Waits 200 ms so the new rows are laid out before nudging the scroll by 40dp to
            // reveal them.
            handler.postDelayed({
                activity?.let {
                    scroll.refreshableView.smoothScrollBy(0, it.dip(40))
                }
            },200)
        })
    }

}
