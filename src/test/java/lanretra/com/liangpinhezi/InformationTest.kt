package lanretra.com.liangpinhezi

import android.app.Activity
import android.content.DialogInterface
import android.os.SystemClock
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.*
import com.android.volley.Response
import com.tencent.mm.sdk.modelmsg.SendMessageToWX
import com.tencent.mm.sdk.openapi.WXAPIFactory
import lanretra.com.liangpinhezi.activity.*
import lanretra.com.liangpinhezi.alert.CategoryChoose
import lanretra.com.liangpinhezi.alert.CommonAlertDialog
import lanretra.com.liangpinhezi.alert.SendSMSDialog
import lanretra.com.liangpinhezi.information.InformationDetailFragment
import lanretra.com.liangpinhezi.information.InnerInformationFragment
import lanretra.com.liangpinhezi.information.SingleCategoryInformationFragment
import lanretra.com.liangpinhezi.model.good.GoodCategory
import lanretra.com.liangpinhezi.model.information.Information
import lanretra.com.liangpinhezi.personal.MyInformation
import lanretra.com.liangpinhezi.singleton.DataUtil
import lanretra.com.liangpinhezi.singleton.UserBuffer
import lanretra.com.liangpinhezi.util.HttpUtil
import lanretra.com.liangpinhezi.util.NetworkUtil
import lanretra.com.liangpinhezi.util.startInformationHot
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** J8 category, J9 hot list and search, J10 detail, J11 enrol, J12 enrolment management, J14 my information and collection. */
class InformationTest : AppTest() {
    /**
     * Matched against enrolments' user and information's author as the logged-in seed user's id.
     */
    private val u1 = "5a1000000000000000000001"
    /** performClick, then idle: ButterKnife's debounced listeners take the next tap only after that. */
    private fun <T : View> all(v: View, type: Class<T>): List<T> = listOfNotNull(type.takeIf { it.isInstance(v) }?.cast(v)) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it), type) } } ?: emptyList())
    /**
     * Non-empty texts in tree order, as shown left to right.
     */
    private fun texts(v: View) = all(v, TextView::class.java).map { it.text.toString() }.filter { it.isNotEmpty() }
    /**
     * Builds each row from the adapter, so rows off screen count too.
     */
    private fun rows(l: ListView) = (0 until (l.adapter?.count ?: 0)).map { l.adapter.getView(it, null, l).findViewById<TextView>(R.id.name).text.toString() }
    private fun enrolled(info: String) = backend.records("enrolls").filter { it.getString("information") == info }.map { it.getString("user") }
    private fun title(a: Activity) = a.findViewById<TextView>(R.id.title_text).text.toString()
    private fun button(a: Activity) = a.findViewById<TextView>(R.id.gotoEnroll)

    /** The web page of the tab [id] of [major]. */
    private fun tab(major: MajorActivity, id: Int): WebView {
        tap(major.findViewById(id))
        var web: WebView? = null
        // The tab's page appears only after the tap has been handled.
        waitFor(what = "tab page") { web = webIn(major.findViewById(R.id.major_frame)); web != null }
        return web!!
    }

    /** The next screen the app starts from [from], brought up with its controller. */
    private fun screen(from: Activity): ActivityController<SwipeBackActivity> {
        // Screens may start after a network answer, so this waits for the intent.
        waitFor(what = "next screen") { shadowOf(from).peekNextStartedActivity() != null }
        return follow(from, SwipeBackActivity::class.java)
    }

    private fun opened(from: Activity) = screen(from).get()


    /** The information category [root], opened as the find page does. */
    private fun categoryScreen(root: String): ActivityController<SwipeBackActivity> {
        val major = startApp().get()
        val find = tab(major, R.id.tab_find)
        fromPage { bridge(find).openSubInformationCategory(root) }
        return screen(major)
    }

    private fun category(root: String) = categoryScreen(root).get()

    /** The loaded list of the category page whose argument [key] is [value] (the 最新 page by default). */
    private fun page(inner: SwipeBackActivity, key: String = "type", value: String = "rootCategory"): ListView {
        var list: ListView? = null
        waitFor(what = "$value page") {
            // value matches a string argument or a GoodCategory's name.
            list = shown(inner)!!.childFragmentManager.fragments.orEmpty().filterIsInstance<SingleCategoryInformationFragment>().firstOrNull {
                it.arguments.get(key).let { a -> a == value || (a as? GoodCategory)?.name == value }
            }?.view?.findViewById(R.id.listView)
            (list?.adapter?.count ?: 0) > 0
        }
        return list!!
    }

    private fun tapRow(from: Activity, l: ListView, name: String): SwipeBackActivity {
        val i = rows(l).indexOf(name)
        assertTrue("$name in ${rows(l)}", i >= 0)
        l.performItemClick(l.adapter.getView(i, null, l), i, i.toLong())
        return swipeBack(from)
    }

    private fun detail(root: String, name: String) = category(root).let { tapRow(it, page(it), name) }

    private fun menu(a: Activity): List<String> {
        tap(a.findViewById(R.id.more_layout))
        // The items of the sheet that more_layout opened.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).items.map { it.toString() }
    }

    private fun choose(item: Int) = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item).also { idle() }

    /** Confirms the app's CommonAlertDialog and returns its message. */
    private fun confirm(a: SwipeBackActivity): String {
        var d: AlertDialog? = null
        waitFor(what = "confirmation") {
            d = a.supportFragmentManager.fragments.filterIsInstance<CommonAlertDialog>().lastOrNull()?.dialog as? AlertDialog
            d?.isShowing == true
        }
        val message = (d!!.findViewById(android.R.id.message) as TextView).text.toString()
        tap(d!!.getButton(DialogInterface.BUTTON_POSITIVE))
        return message
    }

    /** A finger on [v]: down, a move by [dy] pixels (a drag down when positive), up; with dy 0 a tap, which a view that is not clickable ignores. */
    private fun touch(v: View, dy: Float = 0f) {
        val t = SystemClock.uptimeMillis()
        for ((i, e) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex())
            // All events share down time t and are 10 ms apart. y starts at 1 and moves to 1 + dy,
            // e.g. dy -150 drags up to -149.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * i, e, 1f, if (i == 0) 1f else 1f + dy, 0))
        idle()
    }

    /** J8: the find page opens 二手 with 最新 and its subcategory tabs, a tab shows its page, a row opens the detail. */
    @Test
    fun categoryFromTheFindPageShowsTabsAndOpensDetail() {
        login()
        val inner = category("二手")
        val list = page(inner)
        assertEquals("二手", title(inner))
        val tabs = inner.findViewById<View>(R.id.category_layout)
        assertEquals(listOf("最新", "数码产品", "书籍教材", "生活杂物"), texts(tabs))
        // The first page holds 10 rows.
        assertEquals(10, list.adapter.count)
        tap(all(tabs, View::class.java).first { it.hasOnClickListeners() && texts(it) == listOf("书籍教材") })
        // 最新 is tab 0, so 书籍教材 is 2.
        assertEquals(2, inner.findViewById<android.support.v4.view.ViewPager>(R.id.viewPager).currentItem)
        assertEquals(setOf("高等数学 同济第七版 上下册", "考研英语 真题", "C 程序设计 谭浩强"), rows(page(inner, "category", "书籍教材")).toSet())
        val first = rows(list)[0]
        val detail = tapRow(inner, list, first)
        assertEquals(first, detail.intent.getParcelableExtra<Information>("information").name)
        assertTrue(shown(detail) is InformationDetailFragment)
    }

    /** J8 rule: a failed pull-up loses no page; pulling up past the last page toasts 没有更多了 and keeps the rows; pulling down replaces the list by page 0. */
    @Test
    fun pullingUpPastTheLastPageSaysNoMoreAndPullingDownReplacesTheList() {
        login()
        val list = page(category("二手"))
        // Climbs the parents to the pull layout, whose id is scrollView.
        val pull = generateSequence(list as View) { it.parent as? View }.first { it.id == R.id.scrollView }
        val scroll = all(pull, ScrollView::class.java).first()
        // A pull-up counts only at the bottom, so scroll there before each drag.
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        offline()
        // A negative dy drags up, which asks for the next page.
        touch(pull, -150f)
        // The failed request leaves the queue.
        waitFor(what = "failed pull-up") { queued().none { "information/newget" in it } }
        online()
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        touch(pull, -150f)
        // The page after the failure still arrives, so the failure lost no page.
        waitFor(what = "page 2") { list.adapter.count > 10 }
        val both = list.adapter.count
        // Cleared so the wait below needs a new toast.
        ShadowToast.reset()
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        touch(pull, -150f)
        toast("没有更多了")
        assertEquals(both, list.adapter.count)
        scroll.scrollTo(0, 0)
        touch(pull, 150f)
        // Pulling down reloads page 0 alone: 10 rows again.
        waitFor(what = "page 0 again") { list.adapter.count == 10 }
    }

    /** J8: back from 发布's category choice the tabs and the list show again; its pages stop under the choice; 发布's late answer after leaving opens nothing. */
    @Test
    fun backFromThePostChoiceShowsTabsAndListAgain() {
        login()
        val c = categoryScreen("二手")
        val inner = c.get()
        page(inner)
        val pages = shown(inner)!!.childFragmentManager.fragments.filterNotNull()
        tap(inner.findViewById(R.id.post))
        waitFor(what = "category choice") { shown(inner) is CategoryChoose }
        // Under the choice, no page of the category stays resumed.
        assertTrue(pages.none { it.isResumed })
        inner.onBackPressed()
        idle()
        assertEquals(listOf("最新", "数码产品", "书籍教材", "生活杂物"), texts(inner.findViewById(R.id.category_layout)))
        assertTrue(page(inner).isShown)
        val id = (shown(inner) as InnerInformationFragment).category._id
        // Clicked without idle, so 发布's request is still out when the screen is destroyed.
        inner.findViewById<View>(R.id.post).performClick()
        c.pause().stop().destroy()
        var answered = false
        // Another request still answers afterwards, so the late answer broke nothing.
        DataUtil.instance.getCategoryList(id, { answered = true })
        waitFor(what = "category list") { answered }
    }

    /** The search screen, opened from a goods category (the home page's openSubCategory), as the app does. */
    private fun search(major: MajorActivity, information: Boolean, keyword: String): ActivityController<SwipeBackActivity> {
        val home = tab(major, R.id.tab_main)
        fromPage { bridge(home).openSubCategory("5a5000000000000000000001") }
        val goods = opened(major)
        tap(goods.findViewById(R.id.search_layout))
        return screen(goods).also { again(it.get(), information, keyword) }
    }

    private fun again(s: Activity, information: Boolean, keyword: String) {
        // 1 searches information, 0 searches goods.
        s.findViewById<Spinner>(R.id.target).setSelection(if (information) 1 else 0)
        s.findViewById<EditText>(R.id.content).setText(keyword)
        tap(s.findViewById(R.id.search_layout))
    }

    /** J9: the hot list 本周热闻 opens a detail; the search finds information by keyword and hands goods to the page's jsSearchGood. */
    @Test
    fun hotListOpensDetailAndSearchFindsInformationAndGoods() {
        login()
        val major = startApp().get()
        major.startInformationHot()
        val hot = swipeBack(major)
        val list = hot.findViewById<ListView>(R.id.list)
        waitFor(what = "hot list") { list.adapter.count > 0 }
        assertEquals("本周热闻", title(hot))
        assertEquals("关于期末考试安排的通知", rows(list)[0])
        assertTrue(shown(tapRow(hot, list, rows(list)[1])) is InformationDetailFragment)
        val s = search(major, true, "讲座").get()
        val found = s.findViewById<ListView>(R.id.good_list)
        waitFor(what = "search result") { found.adapter != null }
        assertEquals(listOf("人工智能前沿讲座"), rows(found))
        again(s, false, "数据线")
        // Goods searches go to the page as jsSearchGood, not to the list.
        assertTrue(shadowOf(webIn(s.findViewById(R.id.search_frame))!!).lastLoadedUrl.endsWith("jsSearchGood('数据线')"))
    }

    /** J9 rules: an empty keyword sends nothing; a keyword without result toasts 没有搜索到对应的信息; a search failing after the screen is gone still says so. */
    @Test
    fun searchWithoutResultToastsAndAnEmptyKeywordSendsNothing() {
        login()
        val c = search(startApp().get(), true, "")
        val s = c.get()
        // An empty keyword shows no loading, sends nothing and toasts nothing.
        assertEquals(View.INVISIBLE, s.findViewById<View>(R.id.loading).visibility)
        assertNull(lastToast())
        again(s, true, "没有这样的信息")
        toast("没有搜索到对应的信息")
        assertNull(s.findViewById<ListView>(R.id.good_list).adapter)
        offline()
        // Clicked, then destroyed before the answer. The failure toast must still come.
        s.findViewById<View>(R.id.search_layout).performClick()
        c.pause().stop().destroy()
        toast("连接网络失败")
    }

    /** J10: another's post loads with the auth header; its menu is 评论/share; the reply goes back into the page; share reaches WeChat. */
    @Test
    fun othersSeeCommentAndShareAndThePageGetsTheReply() {
        login()
        val a = detail("二手", "罗技无线鼠标")
        val web = a.findViewById<WebView>(R.id.description)
        assertEquals("二手详情", title(a))
        // The detail page loads with the user's token.
        assertEquals("Bearer ${UserBuffer.instance.user!!.token}", shadowOf(web).lastAdditionalHttpHeaders["Authorization"])
        assertTrue((shadowOf(web).getJavascriptInterface("androidJS") as InformationDetailFragment.JavaScriptObject).isLogin())
        assertEquals(listOf("评论", "分享到朋友圈", "发送给朋友", "取消"), menu(a))
        choose(0)
        // Peeked before next() takes the intent, so the result can be returned to it.
        val request = shadowOf(a).peekNextStartedActivityForResult().intent
        val reply = next(a, PostReplyActivity::class.java)
        reply.findViewById<EditText>(R.id.reply_content).setText("还在吗")
        tap(reply.findViewById(R.id.save))
        // The reply's result is handed back by hand.
        shadowOf(a).receiveResult(request, shadowOf(reply).resultCode, shadowOf(reply).resultIntent)
        // The reply reaches the page as a JavaScript string.
        assertEquals("javascript:jsOnResponse(\"还在吗\")", shadowOf(web).lastLoadedUrl)
        menu(a)
        choose(1)
        waitFor(what = "wechat share") { (WXAPIFactory.lastRequest() as? SendMessageToWX.Req)?.message?.title == "罗技无线鼠标" }
        // Scene 1 is the SDK's timeline scene, for 分享到朋友圈.
        assertEquals(1, (WXAPIFactory.lastRequest() as SendMessageToWX.Req).scene)
    }

    /** J10 rules: the author's 二手 menu is 置顶/修改/下架; 置顶 pins it; 下架 asks first, then removes it on the stand-in. */
    @Test
    fun theAuthorPinsAndTakesDownHisSecondHandPostAfterConfirming() {
        login()
        val a = detail("二手", "机械键盘 青轴")
        val id = a.intent.getParcelableExtra<Information>("information")._id
        assertEquals(listOf("置顶", "修改", "下架", "取消"), menu(a))
        choose(0)
        toast("置顶成功")
        assertTrue(backend.records("information").first { it.getString("_id") == id }.getBooleanValue("isTop"))
        menu(a)
        // 下架 is item 2 of the author's menu.
        choose(2)
        assertEquals("您确定要下架这条信息吗?", confirm(a))
        toast("删除成功")
        assertTrue(a.isFinishing)
        assertTrue(backend.records("information").none { it.getString("_id") == id })
    }

    /** J11: 取消报名 asks and deletes the enrolment; 马上报名 opens the form prefilled from the profile and stores it. */
    @Test
    fun enrolCancelsAndSignsUpAgainWithTheProfilePrefilled() {
        login()
        val info = "5a7000000000000000000019"
        val a = detail("活动", "社区支教志愿者招募")
        waitFor(what = "enrolled") { button(a).text == "取消报名" }
        // Sent as a finger touch, not performClick, so it counts only on a clickable button.
        touch(button(a))
        assertEquals("确定要取消报名吗？", confirm(a))
        toast("取消报名成功")
        assertEquals("马上报名", button(a).text.toString())
        assertFalse(u1 in enrolled(info))
        touch(button(a))
        val form = swipeBack(a)
        val fields = all(form.findViewById(R.id.enrollContainer), EditText::class.java)
        val profile = listOf("李良", "13800000001", "计算机科学与技术", "2016级")
        // Prefilled from the profile in the form's field order.
        waitFor(what = "profile") { fields.map { it.text.toString() } == profile }
        tap(form.findViewById(R.id.enroll))
        toast("报名成功")
        assertTrue(form.isFinishing)
        // The stored values equal the form, in order.
        assertEquals(profile, backend.records("enrolls").first { it.getString("information") == info && it.getString("user") == u1 }.getJSONArray("val"))
    }

    /** J11 rules: a failed profile prefill says so; an empty field toasts "<label>字段为空" and nothing is sent; leaving while the enrolment is sent keeps it. */
    @Test
    fun anEmptyEnrolFieldIsNamedAndNothingIsSent() {
        login()
        val a = detail("活动", "人工智能前沿讲座")
        waitFor(what = "open") { button(a).text == "马上报名" }
        offline()
        // Offline, the form opens but its profile prefill fails with a toast.
        touch(button(a))
        swipeBack(a)
        toast("连接网络失败")
        online()
        touch(button(a))
        val c = screen(a)
        val form = c.get()
        val fields = all(form.findViewById(R.id.enrollContainer), EditText::class.java)
        // Field 2 is 学号, as the refusal toast shows.
        waitFor(what = "profile") { fields[2].text.isNotEmpty() }
        fields[2].setText("")
        tap(form.findViewById(R.id.enroll))
        assertEquals("学号字段为空", lastToast())
        assertFalse(form.isFinishing)
        assertFalse(u1 in enrolled("5a7000000000000000000017"))
        fields[2].setText("U201610001")
        // Sent, then the screen is destroyed at once. The enrolment must still be stored.
        form.findViewById<View>(R.id.enroll).performClick()
        c.pause().stop().destroy()
        waitFor(what = "enrolment answered") { queued().none { "information/enroll" in it } }
        assertTrue(u1 in enrolled("5a7000000000000000000017"))
        var cancelled = false // as it was, for the enrolment management cases
        NetworkUtil.InformationUtil.deleteEnroll("5a7000000000000000000017", UserBuffer.instance.user, Response.Listener { cancelled = true }, null)
        waitFor(what = "enrolment cancelled") { cancelled }
    }

    /** J11 rules: before the start the button counts down and takes no tap; logged out, 马上报名 opens login. */
    @Test
    fun beforeTheStartTheButtonCountsDownAndLoggedOutEnrolOpensLogin() {
        login()
        UserBuffer.instance.logout()
        val inner = category("活动")
        val soon = tapRow(inner, page(inner), "周末篮球友谊赛")
        assertTrue(button(soon).text.startsWith("距离报名还有"))
        // Before the start the button is not clickable.
        assertFalse(button(soon).isClickable)
        touch(button(soon))
        // So the touch started nothing.
        assertNull(shadowOf(soon).nextStartedActivity)
        val open = tapRow(inner, page(inner), "社区支教志愿者招募")
        waitFor(what = "open") { button(open).text == "马上报名" }
        touch(button(open))
        // Logged out, 马上报名 starts the login screen.
        assertEquals(SwipeBackActivity.LOGIN, shadowOf(open).nextStartedActivity.getIntExtra("type", -1))
    }

    /** The enrolment table of [name], opened from its author's 活动 menu (置顶/修改/删除/查看报名). */
    private fun manage(inner: SwipeBackActivity, name: String): Pair<SwipeBackActivity, ListView> {
        val a = tapRow(inner, page(inner), name)
        // The author's 活动 menu has 查看报名 at 3.
        assertEquals(listOf("置顶", "修改", "删除", "查看报名", "取消"), menu(a))
        choose(3)
        val m = swipeBack(a)
        val list = all(m.findViewById(R.id.main_frame), ListView::class.java).first()
        // Waits until rows are laid out.
        waitFor(what = "enrolments") { list.childCount > 0 }
        return m to list
    }

    private fun sms(m: SwipeBackActivity, text: String) {
        // Cleared so the success toast must be new.
        ShadowToast.reset()
        tap(all(m.findViewById(R.id.main_frame), Button::class.java).first { it.text == "发送短信" })
        val d = m.supportFragmentManager.fragments.filterIsInstance<SendSMSDialog>().last().dialog
        d.findViewById<EditText>(R.id.sms).setText(text)
        tap(d.findViewById(R.id.send))
        toast("发送短信成功")
    }

    /** J12: the table shows every key (学号 too), a phone cell dials, and the SMS goes to the selected row, then to all. */
    @Test
    fun managementShowsEveryKeyDialsAndTextsTheSelected() {
        login()
        val (m, list) = manage(category("活动"), "人工智能前沿讲座")
        // The header is the first child of the list's parent.
        val header = (list.parent as ViewGroup).getChildAt(0)
        assertEquals(listOf("全选", "姓名", "手机", "学号"), texts(header))
        val first = list.getChildAt(0) as ViewGroup
        // The first cell is the row number.
        assertEquals(listOf("1", "张盒", "13800000003", "2016300003"), texts(first))
        // Cell 2 is the phone; tapping it dials.
        tap(first.getChildAt(2))
        assertEquals("tel:13800000003", shadowOf(m).nextStartedActivity.data.toString())
        tap(first.findViewById(R.id.NO_choose))
        sms(m, "尊敬的用户：讲座改到周五")
        // Tapping the header selects every row.
        tap(header)
        sms(m, "尊敬的用户：地点不变")
        // The SMS log lists comma-joined phones, then the text.
        assertTrue(backend.smsLog().containsAll(listOf("13800000003: 尊敬的用户：讲座改到周五", "13800000003,13800000002: 尊敬的用户：地点不变")))
    }

    private fun post(path: String, body: JSONObject): JSONObject {
        var answer: String? = null
        // Any error fails the test.
        HttpUtil.postIdentify(path, body, Response.Listener { answer = it }, Response.ErrorListener { throw AssertionError(it) })
        waitFor(what = path) { answer != null }
        return JSONObject(answer)
    }

    /** J12 rules: sending is refused when the enrolments have no phone key, and when nobody is selected. */
    @Test
    fun smsIsRefusedWithoutAPhoneKeyOrWithNobodySelected() {
        login()
        val now = System.currentTimeMillis()
        // enrollRequired has no phone. Enrolment opened a minute ago and ends 86400000 ms (24 h)
        // later.
        val id = post("information", JSONObject().put("type", "活动").put("name", "无手机活动").put("category", "5a5000000000000000000018")
                .put("enrollRequired", JSONArray(listOf("name", "studentID"))).put("enrollStartDate", now - 60000).put("endDate", now + 86400000)).getString("_id")
        // One enrolment, so the table has a row.
        post("information/enroll", JSONObject().put("information", id).put("name", "李良").put("studentID", "U201610001"))
        val inner = category("活动")
        // 人工智能前沿讲座 has phones, but nobody is selected.
        for ((name, refusal) in listOf("无手机活动" to "报名信息不包含手机号码", "人工智能前沿讲座" to "请至少选择一个人")) {
            val m = manage(inner, name).first
            tap(all(m.findViewById(R.id.main_frame), Button::class.java).first { it.text == "发送短信" })
            assertEquals(refusal, lastToast())
            assertTrue(m.supportFragmentManager.fragments.none { it is SendSMSDialog })
        }
    }

    /** J14: the personal page's openMyInformation lists my posts under 我发布的 and my enrolments under 我参与的, rows open the detail. */
    @Test
    fun myInformationListsWhatIPostedAndWhatIJoined() {
        login()
        val major = startApp().get()
        val mine = tab(major, R.id.tab_personal)
        fromPage { bridge(mine).openMyInformation() }
        val a = opened(major)
        assertEquals("我的信息", title(a))
        var pages: List<ListView> = emptyList()
        waitFor(what = "both lists") {
            pages = a.supportFragmentManager.fragments.filterIsInstance<MyInformation>()
                    .sortedBy { !it.arguments.getString("url").contains("author") }.mapNotNull { it.view as? ListView }
            pages.size == 2 && pages.all { (it.adapter?.count ?: 0) > 0 }
        }
        // Compared as sets: the order may differ.
        assertEquals(backend.records("information").filter { it.getString("author") == u1 }.map { it.getString("name") }.toSet(), rows(pages[0]).toSet())
        assertTrue(shown(tapRow(a, pages[1], "社区支教志愿者招募")) is InformationDetailFragment)
    }

    /** J14 rule: the personal page's openMyCollect shows the collected goods and the collected information. */
    @Test
    fun myCollectionShowsTheCollectedGoodsAndInformation() {
        login()
        val major = startApp().get()
        val mine = tab(major, R.id.tab_personal)
        fromPage { bridge(mine).openMyCollect() }
        val a = opened(major)
        assertEquals("我的收藏", title(a))
        val frame = a.findViewById<View>(R.id.main_frame)
        waitFor(what = "both tabs") { all(frame, RecyclerView::class.java).any { it.adapter != null } && all(frame, ListView::class.java).any { it.adapter != null } }
        val goods = all(frame, RecyclerView::class.java).first()
        val g = goods.adapter!!
        // The RecyclerView is not laid out, so each holder is created and bound by hand.
        val names = (0 until g.itemCount).map { i -> g.createViewHolder(goods, g.getItemViewType(i)).also { g.bindViewHolder(it, i) }.itemView.findViewById<TextView>(R.id.name).text.toString() }
        assertEquals(setOf("10000mAh 充电宝", "奥利奥夹心饼干"), names.toSet())
        assertEquals(setOf("罗技无线鼠标", "社区支教志愿者招募"), rows(all(frame, ListView::class.java).first()).toSet())
    }
}
