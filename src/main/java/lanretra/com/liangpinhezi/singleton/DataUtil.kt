/*
 * Caches goods category lists in memory and hands them to callbacks, either from the cache or
 * after an HTTP fetch. A single lazily created instance holds two maps that share one key: the
 * request id passed through toSchoolUniqueRequest. Cache hits are delivered from an anko
 * background task that posts the callback to the UI thread, not inline. Fetched JSON goes through
 * JsonAsync.parseArray and is stored before the caller's callback runs.
 */
package lanretra.com.liangpinhezi.singleton

import com.android.volley.Response
import com.android.volley.VolleyError
import lanretra.com.liangpinhezi.model.good.GoodCategory
import lanretra.com.liangpinhezi.util.HttpUtil
import lanretra.com.liangpinhezi.util.JsonAsync
import lanretra.com.liangpinhezi.util.safeString
import lanretra.com.liangpinhezi.util.toSafeJSONObject
import lanretra.com.liangpinhezi.util.toSchoolUniqueRequest
import lanretra.com.liangpinhezi.util.toUrlEncoder
import org.jetbrains.anko.async
import org.jetbrains.anko.uiThread

/**
 * @Description: Kotlin实现单例，缓存商品分类数据
 */
class DataUtil private constructor() {

    /**
     * Key is the id after toSchoolUniqueRequest; value is the parsed category list.
     */
    private val categoryList = HashMap<String, List<GoodCategory>>()
    /**
     * Category names taken from the response "name" field. Only getCategoryList fills this map.
     */
    private val id2NameMap = hashMapOf<String, String>()

    /*
     * 获取两级分类列表并保存
     */
    fun getDoubleCategory(callback: (List<GoodCategory>) -> Unit) {
        // Keeps the same key for every call, so once a fetch succeeds, later calls never hit the
        // network.
        val id = "doubleCategory".toSchoolUniqueRequest()
        if (categoryList[id] != null) {
            val categories = categoryList[id]!!
            async {
                uiThread { callback(categories) }
            }
        } else {
            // No error listener is passed, so only a successful response ever reaches the
            // callback.
            HttpUtil.getIdentify(
                    "good/doubleCategory",
                    Response.Listener {
                        // The list is stored before the callback runs. Two calls made before the
                        // first reply both fetch, and the later reply overwrites the entry.
                        JsonAsync.parseArray(it, GoodCategory::class.java) { categories ->
                            categoryList.put(id, categories)
                            callback(categories)
                        }
                    })
        }
    }

    /**
     * 获取商品分类列表
     */
    fun getCategoryList(requestId: String,
                        run: (List<GoodCategory>) -> Unit,
                        error: ((VolleyError) -> Unit)? = null,
                        nameInvoke: ((String) -> Unit)? = null) {
        val id = requestId.toSchoolUniqueRequest()
        if (categoryList[id] != null) {
            val cs = categoryList[id]!!
            async {
                uiThread {
                    // The name is reported before the list, and only if an earlier fetch stored
                    // one.
                    if (id2NameMap[id] != null) nameInvoke?.invoke(id2NameMap[id]!!)
                    run(cs)
                }
            }
        } else {
            // 三个场馆按名称和学校查询，其余按id查询
            val url = "https://www.campus-shop.example/" +
                    "api/goodsCategory?type=oneCategory&" +
                    when (requestId) {
                        "优选馆", "信息馆", "零食馆" ->
                            "name=${requestId.toUrlEncoder()}&school=${SchoolUtil.instance.school.toUrlEncoder()}"
                        else -> "id=$requestId"
                    }
            // For example, "零食馆" sends name and school parameters, while "42" sends id=42.
            HttpUtil.getIdentify(
                    url,
                    Response.Listener {
                        // If the body does not parse, nothing is called. A missing "childCategory"
                        // stores no list, so the next call fetches again, though a "name" may
                        // already be cached and reported.
                        it?.toSafeJSONObject()?.let {
                            it.safeString("name")?.let {
                                id2NameMap[id] = it
                                nameInvoke?.invoke(it)
                            }
                            it.safeString("childCategory")?.let {
                                JsonAsync.parseArray(it, GoodCategory::class.java) { categories ->
                                    categoryList.put(id, categories)
                                    run(categories)
                                }
                            }
                        }
                    }, Response.ErrorListener { error?.invoke(it) }
            )
        }
    }


    companion object {
        /**
         * The delegate created by lazy is synchronized by default, so only one instance is created
         * across threads.
         */
        val instance: DataUtil by lazy { DataUtil() }
    }
}
