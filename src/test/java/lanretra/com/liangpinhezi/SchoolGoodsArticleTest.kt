/*
 * Drives the app under Robolectric through three flows: choosing a school, browsing the goods
 * categories of the Buy tab, and reading and sharing articles. Each test starts the app, reaches a
 * screen through the home page's bridge or a tab, follows the started activity with swipeBack and
 * inspects the fragment that screen shows. Small helpers turn list adapters, child views and
 * nested fragment managers into lists of visible text, so most assertions compare whole lists in
 * order. Location comes from system properties that locate sets before the choice opens. Login
 * state decides whether a pick reaches the backend records, and queued() snapshots with
 * offline()/online() show which requests were sent or retried.
 */
package lanretra.com.liangpinhezi

import android.os.Bundle
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.tencent.mm.sdk.modelmsg.SendMessageToWX
import com.tencent.mm.sdk.modelmsg.WXWebpageObject
import com.tencent.mm.sdk.openapi.WXAPIFactory
import lanretra.com.liangpinhezi.activity.SwipeBackActivity
import lanretra.com.liangpinhezi.articles.ArticleListFragment
import lanretra.com.liangpinhezi.articles.ArticleTypeFragment
import lanretra.com.liangpinhezi.good.BuyCategoryFragment
import lanretra.com.liangpinhezi.model.good.GoodCategory
import lanretra.com.liangpinhezi.school_choose.CityChooseFragment
import lanretra.com.liangpinhezi.school_choose.SchoolChooseFragment
import lanretra.com.liangpinhezi.school_choose.SearchSchoolFragment
import lanretra.com.liangpinhezi.singleton.ArticleUtil
import lanretra.com.liangpinhezi.singleton.SchoolUtil
import lanretra.com.liangpinhezi.singleton.UserBuffer
import lanretra.com.liangpinhezi.top_fragment.BuyFragment
import lanretra.com.liangpinhezi.ui_fragment.ScrollLineTypeFragment
import lanretra.com.liangpinhezi.ui_fragment.single_webview.SingleWebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/** J7 choose the school, J15 goods categories, J16 articles. */
class SchoolGoodsArticleTest : AppTest() {
    /**
     * Each key becomes the property baidu.location.<key>; a null address clears all three
     * properties instead, so locate(null) removes latitude and longitude as well.
     */
    private fun locate(address: String?) = mapOf("address" to address, "latitude" to "30.51", "longitude" to "114.35").forEach { (k, v) ->
        if (address == null) System.clearProperty("baidu.location.$k") else System.setProperty("baidu.location.$k", v)
    }

    /** Requests in the app's Volley queue now; none finishes while the test holds the main thread. */
    private fun kids(g: ViewGroup) = (0 until g.childCount).map { g.getChildAt(it) }
    /**
     * Children that are not TextViews are dropped, so a container mixing headers and lists yields
     * only the header texts.
     */
    private fun texts(g: ViewGroup) = kids(g).mapNotNull { (it as? TextView)?.text?.toString() }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * GoodCategory items give their name and any other item its toString, both trimmed; a list
     * without an adapter gives an empty list, which lets waitFor poll before data arrives.
     */
    private fun ListView.labels() = (0 until (adapter?.count ?: 0)).map { adapter.getItem(it).let { o -> (o as? GoodCategory)?.name ?: "$o" }.trim() }
    /**
     * The assertion names the missing label, so a wrong label fails here instead of clicking
     * position -1.
     */
    private fun ListView.tap(label: String) = performItemClick(null, labels().indexOf(label).also { assertTrue(label, it >= 0) }, 0)
    /**
     * Only direct ListView children are searched, and the first one containing the label is used;
     * none found throws.
     */
    private fun ViewGroup.tapIn(label: String) = kids(this).filterIsInstance<ListView>().first { label in it.labels() }.tap(label)
    private fun nested(a: SwipeBackActivity) = shown(a)!!.childFragmentManager
    /**
     * The direct children of R.id.container inside the fragment placed at [id] in the shown
     * fragment's child manager, which are the tab items in screen order.
     */
    private fun tabs(a: SwipeBackActivity, id: Int) = kids(nested(a).findFragmentById(id)!!.view!!.findViewById(R.id.container))
    /**
     * The school the backend holds for the first user named SEED_USER, read fresh on every call so
     * it can be polled.
     */
    private fun backendSchool() = backend.records("users").first { it.getString("username") == SEED_USER }.getString("school")

    /** Opens the school choice as the home page does (openSelectSchool). */
    private fun openSchoolChoice() = startApp().let { c ->
        bridge(webIn(c.get().findViewById(R.id.major_frame))!!).openSelectSchool()
        // The controller is returned with the screen so a test can pause and resume the home
        // screen, which refreshes its school label.
        c to swipeBack(c.get()).also { assertTrue(shown(it) is CityChooseFragment) }
    }

    /** J7: located schools are listed; the pick is saved, uploaded when logged in, and the home tab cuts it at "(". */
    @Test
    fun locatedSchoolIsSavedUploadedAndShown() {
        login(); locate("湖北省武汉市洪山区珞喻路122号")
        val (c, choice) = openSchoolChoice()
        val located = choice.findViewById<ListView>(R.id.locationList)
        waitFor(what = "located schools") { located.labels().isNotEmpty() }
        // assertEquals on lists checks the order as well as the names.
        assertEquals(listOf("华中科技大学", "武汉大学", "武汉理工大学(南湖校区)", "华中师范大学"), located.labels())
        located.tap("武汉理工大学(南湖校区)")
        // Asserted straight after the tap, without waiting: the pick closes the screen
        // synchronously.
        assertTrue(choice.isFinishing)
        assertEquals("武汉理工大学(南湖校区)", SchoolUtil.instance.school)
        // The local save is checked at once, but the upload is asynchronous and is polled.
        waitFor(what = "upload") { backendSchool() == "武汉理工大学(南湖校区)" }
        // After pause/resume the home label shows the text before "(": "武汉理工大学(南湖校区)" becomes
        // "武汉理工大学".
        c.pause().resume()
        assertEquals("武汉理工大学", c.get().window.decorView.text(R.id.text_school))
    }

    /** J7: no location shows the fail view; the A–Z index scrolls to its letter; a province opens its schools; logged out nothing is uploaded; "（" cuts too. */
    @Test
    fun indexProvinceAndPickWhileLoggedOut() {
        // Logged out and without location, so the located list fails and no upload is expected.
        UserBuffer.instance.logout(); locate(null)
        val before = backendSchool()
        val (c, choice) = openSchoolChoice()
        val container = choice.findViewById<ViewGroup>(R.id.container)
        // Waits for both the letter headers and the index adapter, since the index is clicked
        // below.
        waitFor(what = "cities") { container.childCount > 0 && choice.findViewById<ListView>(R.id.right).adapter != null }
        assertEquals(View.VISIBLE, choice.findViewById<View>(R.id.fail).visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val letterC = kids(container).first { (it as? TextView)?.text == "C" }
        choice.findViewById<ListView>(R.id.right).performItemClick(null, 2, 0)
        // A zero top would let the next check pass with scrollY 0 without any scrolling, so a real
        // offset is required first.
        assertTrue(letterC.top > 0)
        // Index position 2 must scroll to the header "C": its offset is the container's top plus
        // the header's top inside it.
        assertEquals(container.top + letterC.top, choice.findViewById<ScrollView>(R.id.scroll).scrollY)
        container.tapIn("湖北")
        // Elvis binds tighter than ">", so a missing fragment or view counts as zero children and
        // the wait goes on.
        waitFor(what = "schools") { (shown(choice) as? SchoolChooseFragment)?.view?.findViewById<ViewGroup>(R.id.container)?.childCount ?: 0 > 0 }
        val schools = shown(choice)!!.view!!
        assertEquals(listOf("武汉市", "宜昌市"), texts(schools.findViewById(R.id.container)))
        waitFor(what = "fail view") { schools.findViewById<View>(R.id.fail).visibility == View.VISIBLE }
        schools.findViewById<ViewGroup>(R.id.container).tapIn("三峡大学")
        // Logged out, no queued request carries a "school" field; the backend value stays as
        // recorded before.
        assertFalse(queued().any { "\"school\"" in it })
        assertTrue(choice.isFinishing)
        assertEquals("三峡大学", SchoolUtil.instance.school)
        assertEquals(before, backendSchool())
        // Set directly with a full-width "（" to show the home label cuts there as well:
        // "三峡大学（西校区）" becomes "三峡大学".
        SchoolUtil.instance.setSchool("三峡大学（西校区）")
        c.pause().resume()
        assertEquals("三峡大学", c.get().window.decorView.text(R.id.text_school))
    }

    /** J7: search lists matches, sends nothing for empty text and saves the tapped name trimmed. */
    @Test
    fun searchSendsNothingForEmptyText() {
        UserBuffer.instance.logout(); locate(null)
        val choice = openSchoolChoice().second
        choice.findViewById<View>(R.id.search_layout).performClick()
        waitFor(what = "search") { (shown(choice) as? SearchSchoolFragment)?.isResumed == true }
        val content = choice.findViewById<EditText>(R.id.content)
        val list = choice.findViewById<ListView>(R.id.listView)
        content.setText("武汉")
        waitFor(what = "results") { list.labels().isNotEmpty() }
        assertEquals(listOf("武汉大学", "武汉理工大学(南湖校区)"), list.labels())
        // Clearing the text must queue no searchSchool request, and after idling the two earlier
        // results remain.
        content.setText("")
        assertFalse(queued().any { "searchSchool" in it })
        idle()
        assertEquals(2, list.adapter.count)
        list.tap("武汉大学")
        assertEquals("武汉大学", SchoolUtil.instance.school)
        assertTrue(choice.isFinishing)
    }

    private fun buyTab() = startApp().get().let { major ->
        major.findViewById<View>(R.id.tab_buy).performClick()
        // Idling lets the tab switch attach BuyFragment before its view is looked up.
        idle()
        major to major.supportFragmentManager.fragments.first { it is BuyFragment }.view!!
    }

    /** J15: the Buy tab's drawer lists good/doubleCategory; a child opens the category screen at that index; tabs, search. */
    @Test
    fun drawerChildOpensCategoryScreenAtItsIndex() {
        val (major, buy) = buyTab()
        val first = buy.findViewById<ListView>(R.id.first_level)
        val second = buy.findViewById<ListView>(R.id.second_level)
        waitFor(what = "categories") { first.adapter != null }
        assertEquals(listOf("优选馆", "零食馆", "水果馆"), first.labels())
        // Before any tap, the second level already holds the children of the first category.
        assertEquals(listOf("数码配件", "生活用品", "文具"), second.labels())
        buy.findViewById<View>(R.id.show_category).performClick()
        first.tap("零食馆")
        assertEquals(listOf("饼干糕点", "饮料冲调", "坚果炒货"), second.labels())
        second.tap("饮料冲调")
        val screen = swipeBack(major)
        assertTrue(shown(screen) is BuyCategoryFragment)
        assertEquals("零食馆", screen.window.decorView.text(R.id.title_text))
        val pager = screen.findViewById<ViewPager>(R.id.viewPager)
        waitFor(what = "pages") { pager.adapter != null }
        // "饮料冲调" is the second child, yet the pager lands on 2 because page 0 is 全部分类, as the
        // strip shows.
        assertEquals(2, pager.currentItem)
        val strip = tabs(screen, R.id.scrollTypeFragment)
        assertEquals(listOf("全部分类", "饼干糕点", "饮料冲调", "坚果炒货"), strip.map { it.text(R.id.name) })
        strip[0].performClick()
        assertEquals(0, pager.currentItem)
        screen.findViewById<View>(R.id.search_layout).performClick()
        // -1 is the fallback when the extra is missing, so a missing type fails the comparison.
        assertEquals(SwipeBackActivity.SEARCH, shadowOf(screen).nextStartedActivity.getIntExtra("type", -1))
    }

    /** J15: the page's getCategories gives the categories and the chosen one; changeCategoryIndex moves the pager; hideCategories hides the grid. */
    @Test
    fun categoryPageBridge() {
        val (major, buy) = buyTab()
        bridge(webIn(buy)!!).openSubCategory("5a5000000000000000000001")
        val screen = swipeBack(major)
        val pager = screen.findViewById<ViewPager>(R.id.viewPager)
        // Waits for the adapter and the title together, since either can arrive after the other.
        waitFor(what = "pages") { pager.adapter != null && screen.window.decorView.text(R.id.title_text) == "优选馆" }
        assertEquals(0, pager.currentItem)
        // The 全部分类 page is keyed by the comma-joined ids of the three children, which its url ends
        // with.
        val all = "5a5000000000000000000002,5a5000000000000000000003,5a5000000000000000000004"
        // Finds the web page whose url argument ends with "=id" and returns its bridge.
        fun page(id: String) = bridge(webIn(nested(screen).fragments.first { it is SingleWebViewFragment && it.arguments!!.getString("url")!!.endsWith("=$id") }.view!!)!!)
        val json = JSON.parseObject(page(all).getCategories())
        assertEquals(listOf("全部分类", "数码配件", "生活用品", "文具"), json.getJSONArray("categories").map { (it as Map<*, *>)["name"] })
        // The "category" field is itself a JSON string, so it is parsed a second time.
        val chosen = JSON.parseObject(json.getString("category"))
        assertEquals(listOf("全部分类", all), listOf(chosen.getString("name"), chosen.getString("_id")))
        val allPage = page(all)
        fromPage { allPage.changeCategoryIndex(2) }
        waitFor(what = "pager moved") { pager.currentItem == 2 }
        // Opening the grid shows all_text and hides the tab strip; hideCategories from another
        // page reverses both.
        screen.findViewById<View>(R.id.downCategory).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.all_text).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.scrollTypeFragment).visibility)
        val shownPage = page("5a5000000000000000000003")
        fromPage { shownPage.hideCategories() }
        waitFor(what = "grid hidden") { screen.findViewById<View>(R.id.all_text).visibility == View.GONE }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.scrollTypeFragment).visibility)
    }

    /**
     * Lists are told apart by their "type" argument; the empty type is the 最新 list.
     */
    private fun articleList(a: SwipeBackActivity, type: String) =
            nested(a).fragments.filterIsInstance<ArticleListFragment>().first { it.arguments!!.getString("type") == type }

    /** Opens the article types as the home page does (openArticleHistory). */
    private fun openArticleTypes() = startApp().get().let { major ->
        bridge(webIn(major.findViewById(R.id.major_frame))!!).openArticleHistory()
        swipeBack(major).also { types ->
            assertTrue(shown(types) is ArticleTypeFragment)
            // Returns only once a list has rows, so the tests start with the first page loaded.
            waitFor(what = "article list") { nested(types).fragments.orEmpty().any { it is ArticleListFragment && it.list.adapter.count > 0 } }
        }
    }

    /** J16: types 最新 + api/articleType, the newest list, an article page loaded with the user's token. */
    @Test
    fun articleTypesListAndPage() {
        login()
        val types = openArticleTypes()
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(Date()), ArticleUtil.instance.getPreviousDate())
        assertEquals("报告诚小品", types.window.decorView.text(R.id.title_text))
        assertEquals(listOf("最新", "校园新闻", "学习干货", "生活指南"), tabs(types, R.id.category_layout).map { it.text(R.id.name) })
        // Type "" is tab 0, 最新, holding the newest articles.
        val newest = articleList(types, "").list
        assertEquals(7, newest.adapter.count)
        // getView with no view to reuse builds row 0 so its name can be read.
        assertEquals("校运会圆满落幕", newest.adapter.getView(0, null, newest).text(R.id.name))
        newest.performItemClick(null, 0, 0)
        val web = shadowOf(swipeBack(types).findViewById<WebView>(R.id.web))
        assertEquals("https://www.app-server.example/api/article/detail?id=5ab000000000000000000001", web.lastLoadedUrl)
        // The article page is loaded with the user's token as a bearer Authorization header.
        assertEquals("Bearer ${UserBuffer.instance.user!!.token}", web.lastAdditionalHttpHeaders["Authorization"])
    }

    /** J16 rule: types that arrive while the screen is in the background are there when it is back. */
    @Test
    fun typesArrivingInTheBackgroundShowWhenBack() {
        val major = startApp().get()
        bridge(webIn(major.findViewById(R.id.major_frame))!!).openArticleHistory()
        // Built by hand from the started intent so its lifecycle can be driven step by step.
        val c = Robolectric.buildActivity(SwipeBackActivity::class.java, shadowOf(major).nextStartedActivity).setup()
        // Pause, save state and stop put the screen in the background before the types arrive.
        c.pause().saveInstanceState(Bundle()).stop()
        // The types land while the screen is stopped.
        waitFor(what = "types") { nested(c.get()).fragments.orEmpty().any { it is ScrollLineTypeFragment } }
        c.restart().resume()
        idle()
        assertEquals(listOf("最新", "校园新闻", "学习干货", "生活指南"), tabs(c.get(), R.id.category_layout).map { it.text(R.id.name) })
    }

    private fun bottomTouch(f: ArticleListFragment) = f.view!!.findViewById<ScrollView>(R.id.scrollView).run {
        // Scrolling past the end is clamped to the bottom; the move event then gives the list's
        // touch handling a chance to ask for more.
        scrollTo(0, getChildAt(0).height)
        dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0f, 0f, 0))
    }

    /** J16: a typed list asks for the next page at the bottom; tab 0 (最新) does not page. */
    @Test
    fun typedListPagesAndNewestDoesNot() {
        UserBuffer.instance.logout()
        val types = openArticleTypes()
        tabs(types, R.id.category_layout)[1].performClick()
        assertEquals(1, types.findViewById<ViewPager>(R.id.viewPager).currentItem)
        val news = articleList(types, "校园新闻")
        waitFor(what = "first page") { news.list.adapter.count == 7 }
        bottomTouch(news)
        // The typed list queues its next page; 7 rows become 9 once it arrives.
        assertTrue(queued().any { "type=%E6%A0%A1%E5%9B%AD%E6%96%B0%E9%97%BB&pageNum=1" in it })
        waitFor(what = "second page") { news.list.adapter.count == 9 }
        val newest = articleList(types, "")
        bottomTouch(newest)
        // At the bottom, 最新 queues no articleList request and stays at 7 rows with hasMore false.
        assertFalse(queued().any { "articleList" in it })
        idle()
        assertEquals(7, newest.list.adapter.count)
        assertFalse(newest.hasMore)
    }

    /** J16: a first page or next page that failed on a network error is asked for again by the next touch. */
    @Test
    fun failedPagesAreAskedForAgain() {
        UserBuffer.instance.logout()
        val types = openArticleTypes()
        val news = articleList(types, "校园新闻")
        waitFor(what = "first page") { news.list.adapter.count == 7 }
        // Offline, both the next-page request for 校园新闻 and the first page for 学习干货 fail.
        offline()
        bottomTouch(news)
        tabs(types, R.id.category_layout)[2].performClick()
        // Waits until the failed requests have left the queue, so the touches below must send new
        // ones.
        waitFor(what = "failed requests") { queued().none { "articleList" in it } }
        online()
        bottomTouch(news)
        waitFor(what = "second page") { news.list.adapter.count == 9 }
        val study = articleList(types, "学习干货")
        bottomTouch(study)
        // The first page of 学习干货, lost on the tab switch, is fetched by a touch once back online.
        waitFor(what = "first page of 学习干货") { study.list.adapter.count == 2 }
    }

    /** J16: the page's share fetches the article detail and hands WeChat its title and link. */
    @Test
    fun sharingAnArticle() {
        login()
        val major = startApp().get()
        bridge(webIn(major.findViewById(R.id.major_frame))!!).openArticle("5ab000000000000000000002")
        val page = shadowOf(swipeBack(major).findViewById<WebView>(R.id.web)).getJavascriptInterface("androidJS")
        // Calls share(int) on the interface registered as androidJS by reflection, as the page
        // would, with scene 0.
        fromPage { page.javaClass.getMethod("share", Int::class.javaPrimitiveType).invoke(page, 0) }
        // Sharing first fetches the article detail, so the WeChat request is polled until its
        // title arrives.
        waitFor(what = "share") { (WXAPIFactory.lastRequest() as? SendMessageToWX.Req)?.message?.title == "新图书馆正式开放" }
        val req = WXAPIFactory.lastRequest() as SendMessageToWX.Req
        // The shared link is the detail url with type=wechat added; the scene is the 0 that was
        // passed, and a thumbnail is attached.
        assertEquals("https://www.app-server.example/api/article/detail?id=5ab000000000000000000002&type=wechat", (req.message.mediaObject as WXWebpageObject).webpageUrl)
        assertEquals(0, req.scene)
        assertTrue(req.message.thumbData.isNotEmpty())
    }
}
