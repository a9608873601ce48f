/*
 * Shows a paged list of articles of one type, built on LoadMoreListFragment, which calls urlData
 * for each page. Pages come from an HTTP request and are parsed from a JSON array. If load more is
 * off, only page 0 hits the server. Clicking a row opens that article by its id.
 */
package lanretra.com.liangpinhezi.articles

import android.os.Handler
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import com.alibaba.fastjson.JSON
import com.android.volley.Response
import com.android.volley.VolleyError

import lanretra.com.liangpinhezi.model.support.Article
import lanretra.com.liangpinhezi.singleton.UserBuffer
import lanretra.com.liangpinhezi.ui_fragment.LoadMoreListFragment
import lanretra.com.liangpinhezi.util.HttpUtil
import lanretra.com.liangpinhezi.util.startInformationArticle
import lanretra.com.liangpinhezi.util.toUrlEncoder

import org.jetbrains.anko.bundleOf

class ArticleListFragment : LoadMoreListFragment<Article>() {

    /**
     * Read lazily from the arguments that newInstance sets. A fragment created without a "type"
     * argument throws on first use.
     */
    private val type: String by lazy { arguments!!.getString("type")!! }

    private val loadMore: Boolean by lazy { arguments!!.getBoolean("loadMore") }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        context.startInformationArticle(data[position]._id)
    }

    override fun getContent(): Nothing? = null

    override fun getHeader(): Nothing? = null

    override fun getAdapter(): ArrayAdapter<Article> = ArticleAdapter(activity!!, data)

    //未设置load more时只有第0页执行http
    override fun urlData(pageNum: Int, get: (List<Article>) -> Unit, error: ((VolleyError) -> Unit)?) {
        // If loadMore is false, page 0 is fetched, and page 1 or later returns an empty list with
        // no request. The empty list is posted to the Handler, so get runs later rather than
        // during this call.
        if (!loadMore && pageNum > 0) {
            Handler().post { get(listOf()) }
            return
        }

        // Seven articles are fetched per page, and the type is URL-encoded. Logged-in users also
        // send their id as the user parameter.
        var url = "https://www.app-server.example/api/articleList?pageSize=7&type=${type.toUrlEncoder()}&pageNum=${pageNum}"
        if (UserBuffer.instance.userLogin()) {
            url += "&user=${UserBuffer.instance.user!!._id}"
        }

        // A failure is passed on only when an error callback was supplied; otherwise it is
        // dropped.
        HttpUtil.getIdentify(
                url,
                Response.Listener { response ->
                    val list = JSON.parseArray(response, Article::class.java)
                    get(list)
                },
                Response.ErrorListener { volleyError ->
                    error?.invoke(volleyError)
                }
        )
    }

    companion object {
        fun newInstance(type: String, loadMore: Boolean) = ArticleListFragment().apply {
            arguments = bundleOf(
                    "type" to type,
                    "loadMore" to loadMore
            )
        }
    }

}
