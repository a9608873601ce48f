package lanretra.com.liangpinhezi

import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.*
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import lanretra.com.liangpinhezi.activity.*
import lanretra.com.liangpinhezi.alert.CategoryChoose
import lanretra.com.liangpinhezi.bonus.CommonDialogWebView
import lanretra.com.liangpinhezi.information.SingleCategoryInformationFragment
import lanretra.com.liangpinhezi.model.information.Information
import lanretra.com.liangpinhezi.singleton.RunnableUtil
import lanretra.com.liangpinhezi.ui_view.UploadImageLayout
import lanretra.com.liangpinhezi.util.StartPostUtil.SuccessPostInformation
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.util.Date
import java.util.TimeZone
import javax.imageio.ImageIO

/** J13 post information: the five kinds, created from the category choice and edited through the detail's 修改. */
class PostTest : AppTest() {
    private val me = "5a1000000000000000000001"
    private lateinit var major: MajorActivity
    private lateinit var opener: SwipeBackActivity
    private lateinit var form: ActivityController<SwipeBackActivity>

    private fun FragmentActivity.tap(id: Int) = tap(findViewById(id))
    private fun FragmentActivity.arrow() = tap(R.id.right_arrow)
    private fun FragmentActivity.fill(vararg f: Pair<Int, String>) = f.forEach { findViewById<EditText>(it.first).setText(it.second) }
    private fun FragmentActivity.page() = findViewById<ViewPager>(R.id.contentViewPager).currentItem
    /**
     * Lazy depth-first walk: the view itself, then every descendant.
     */
    private fun views(v: View): Sequence<View> = sequenceOf(v) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())
    /**
     * This finds the first shown view of [type] with exactly the text [s]. isShown skips views on
     * pages or dialogs that are not visible.
     */
    private fun text(root: View, s: String, type: Class<*> = TextView::class.java) =
            views(root).firstOrNull { type.isInstance(it) && (it as TextView).text.toString() == s && it.isShown }
    /**
     * Dialog fragments may sit in the activity or in the shown fragment's child manager. Only
     * those whose dialog exists give a decor view.
     */
    private fun dialogs(a: FragmentActivity) = (a.supportFragmentManager.fragments + shown(a)?.childFragmentManager?.fragments.orEmpty())
            .filterIsInstance<DialogFragment>().mapNotNull { it.dialog?.window?.decorView }
    private fun button(a: FragmentActivity, label: String) {
        waitFor(what = label) { dialogs(a).any { text(it, label, Button::class.java) != null } }
        // The lookup is repeated after the wait, because the button is only known to exist once
        // the wait ends.
        tap(dialogs(a).firstNotNullOf { text(it, label, Button::class.java) })
    }
    /**
     * Times are compared in whole minutes, so seconds and milliseconds never matter.
     */
    private fun minute(ms: Long) = ms / 60000
    private fun minute(o: JSONObject, f: String) = minute(o.getLongValue(f))
    /**
     * This rewrites the three date fields in place as minutes, so two records compare equal at
     * minute precision.
     */
    private fun minutes(o: JSONObject) = o.apply { for (f in listOf("startDate", "endDate", "enrollStartDate")) if (f in o) put(f, minute(o, f)) }
    /**
     * Date(130, 0, day, hour) is 2030 (1900 + 130), January (month 0), in the default time zone.
     * For example, jan2030(10) is midnight at the start of 10 January 2030, in minutes.
     */
    private fun jan2030(day: Int, hour: Int = 0) = minute(Date(130, 0, day, hour, 0).time)
    private fun record(name: String) = backend.records("information").single { it["name"] == name }
    private fun profits() = backend.records("profits").filter { it["user"] == me }

    private fun category(root: String): SwipeBackActivity {
        bridge(webIn(major.findViewById(R.id.major_frame))!!).openSubInformationCategory(root)
        waitFor(what = root) { shadowOf(major).peekNextStartedActivity() != null }
        return swipeBack(major)
    }

    /** Opens [root] from the home page, taps its post button and picks the first sub-category. */
    private fun create(root: String): SwipeBackActivity {
        login()
        major = startApp().get()
        opener = category(root)
        opener.tap(R.id.post)
        waitFor(what = "category choice") { shown(opener) is CategoryChoose }
        val rows = shown(opener)!!.view!!.findViewById<ViewGroup>(R.id.category_layout)
        // This taps the first cell of the last row of the category grid.
        tap((rows.getChildAt(rows.childCount - 1) as ViewGroup).getChildAt(0))
        form = follow(opener, SwipeBackActivity::class.java)
        return form.get()
    }

    /** Recreates the form's screen from its saved state, as a rotation does. */
    private fun rotated() = form.recreate().get().also { idle() }

    private val share = "1.选择共享时,您的信息将会被所有人看到\n2.选择不共享时,您的信息只会被本校用户看到:\n武汉大学\n武汉理工大学(南湖校区)\n华中师范大学"

    /** Shares or not after seeing the schools of the city, then confirms. */
    private fun submit(post: SwipeBackActivity, confirm: String, toast: String) {
        post.arrow()
        // The share question must list these exact schools before answering it.
        waitFor(what = "schools") { dialogs(post).any { text(it, share) != null } }
        button(post, "不共享")
        button(post, confirm)
        waitFor(what = toast) { post.isFinishing }
        assertEquals(toast, lastToast())
    }

    /** The stand-in holds the post, and the reward check runs (its dialog shows on the user's first post of the day). */
    private fun submitNew(post: SwipeBackActivity, name: String, category: String, type: String): JSONObject {
        // The reward dialog only appears when the user has no profit yet, so that wait is skipped
        // otherwise.
        val rewardedBefore = profits().isNotEmpty()
        submit(post, "确认提交", "发布成功")
        if (!rewardedBefore) waitFor(what = "reward") { opener.supportFragmentManager.fragments.any { it is CommonDialogWebView } }
        // Either way there is exactly one profit record for the user; a repeated post adds none.
        assertEquals("post", profits().single().getJSONObject("key")["action"])
        val rec = record(name)
        // shareInSchools is false because submit() answers 不共享.
        assertEquals(listOf(me, category, type, false), listOf("author", "category", "type", "shareInSchools").map { rec[it] })
        return rec
    }

    /** Opens [name] from the list of [root], chooses 修改 (which shows [shows]) and sets [field]: the same record is PUT with only [key] changed. */
    private fun edit(root: String, name: String, field: Int, value: String, key: String, confirm: String = "确认修改", shows: Pair<Int, String>? = null) {
        val before = record(name)
        // An edit must update in place, so the record count must not change.
        val count = backend.records("information").size
        val inner = category(root)
        lateinit var list: ListView
        fun index() = (0 until list.count).firstOrNull { (list.getItemAtPosition(it) as Information).name == name }
        waitFor(what = name) {  // the first page, 最新, lists the whole root category
            list = shown(inner)!!.childFragmentManager.fragments.orEmpty().firstNotNullOfOrNull {
                (it as? SingleCategoryInformationFragment)?.view?.findViewById(R.id.listView) } ?: return@waitFor false
            index() != null
        }
        list.performItemClick(null, index()!!, 0)
        val detail = swipeBack(inner)
        detail.tap(R.id.more_layout)
        // Item 1 of the detail's menu is 修改.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        val post = swipeBack(detail)
        shows?.let { assertEquals(it.second, post.findViewById<TextView>(it.first).text.toString()) }
        post.fill(field to value)
        submit(post, confirm, "修改成功")
        // The edited record is looked up by the same _id.
        val after = backend.records("information").single { it["_id"] == before["_id"] }
        // remove() returns the changed value and drops it, so the comparison below covers only the
        // untouched fields.
        assertEquals(value, after.remove(key))
        // An edit must set updateDate, which is then dropped from the comparison.
        assertNotNull(after.remove("updateDate"))
        // This mutates before as well. Dates are compared in minutes, since the form round-trips
        // them at that precision.
        assertEquals(minutes(before.apply { remove(key) }), minutes(after))
        assertEquals(count, backend.records("information").size)
    }

    /** Taps the upload icon, picks 相册 and stops once the image is added, its upload to api/image still running. */
    private fun addImage(a: FragmentActivity): UploadImageLayout {
        // A 40×30 png in a fresh folder is the one image on offer, via galleryfinal.dir.
        val dir = kotlin.io.path.createTempDirectory().toFile()
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", File(dir, "photo.png"))
        System.setProperty("galleryfinal.dir", dir.path)
        val upload = a.findViewById<UploadImageLayout>(R.id.uploadLayout)
        val count = upload.allImages.size
        tap(text(upload, "+"))
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        // The looper runs one task at a time, at most 100, until the image is added. Unlike
        // idle(), this stops before the upload can finish.
        repeat(100) { if (upload.allImages.size == count) shadowOf(Looper.getMainLooper()).runOneTask() }
        assertEquals(count + 1, upload.allImages.size)
        return upload
    }

    private fun pickDate(a: FragmentActivity, field: Int, day: Int) {
        a.tap(field)
        // DatePicker months start at 0, so 0 is January.
        dialogs(a).flatMap { views(it).toList() }.filterIsInstance<DatePicker>().single().updateDate(2030, 0, day)
        button(a, "下一步")
        // The picked day is stored at 12:00, as jan2030(day, 12) below expects.
        button(a, "确认")
    }

    /** 二手: dispatch help, the good/receiver address, an image; blocked by 请选择您的地址, 请等待图片上传完成, 请至少选择一种配送方式; then 修改. */
    @Test
    fun secondHandIsPostedAndEdited() {
        val post = create("二手")
        post.fill(R.id.title to "台灯", R.id.description to "九成新", R.id.originPrice to "60", R.id.price to "25")
        val toasts = ShadowToast.shownToastCount()
        post.arrow()
        // Page one has no required field, so the first arrow moves on without any toast.
        assertEquals(listOf(1, toasts), listOf(post.page(), ShadowToast.shownToastCount()))
        post.arrow()
        assertEquals("请选择您的地址", lastToast())
        post.tap(R.id.dispatch_why)
        assertNotNull(text(next(post, ServiceDetailActivity::class.java).window.decorView, "2.买家自取指由买家上门自取商品"))

        val receiver = backend.records("receivers").first { it["user"] == me }
        post.tap(R.id.choose_receiver)
        // The request is kept to route the receiver page's result back to the form.
        val request = shadowOf(post).peekNextStartedActivity()
        val page = swipeBack(post)
        val web = bridge(webIn(shown(page)!!.view!!)!!)
        // The page answers with the receiver as JSON, as the address page's web code would.
        fromPage { web.onResponse(receiver.toJSONString()) }
        waitFor(what = "receiver") { page.isFinishing }
        shadowOf(post).receiveResult(request, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        assertEquals(receiver["address"], post.findViewById<TextView>(R.id.address).text.toString())

        val upload = addImage(post)
        post.arrow()
        assertEquals("请等待图片上传完成", lastToast())
        waitFor(what = "upload") { upload.allImageUpload() }
        // Each tap toggles a way. Both off gives the toast.
        post.tap(R.id.cp_dispatch_layout); post.tap(R.id.own_dispatch_layout); post.arrow()
        assertEquals("请至少选择一种配送方式", lastToast())
        // Turning own back on leaves 买家自取 as the only way stored.
        post.tap(R.id.own_dispatch_layout)

        val rec = submitNew(post, "台灯", "5a500000000000000000000e", "二手")
        assertEquals(listOf("九成新", "60", "25", receiver["_id"], listOf("买家自取"), upload.allImages, true),
                listOf("descriptionPhone", "originPrice", "price", "sellAddress", "dispatchWay", "images", "inSell").map { rec[it] })
        // For 二手 the edit is confirmed with 确认提交, not the default 确认修改.
        edit("二手", "台灯", R.id.price, "20", "price", "确认提交")
    }

    /** 公告: name, organisation, the end date from the picker (stored as the next midnight), details; then 修改. */
    @Test
    fun placardIsPostedAndEdited() {
        val post = create("公告")
        post.fill(R.id.name to "停水", R.id.company to "后勤")
        // The 9 January pick is stored as jan2030(10), the following midnight.
        post.findViewById<DatePicker>(R.id.datePicker).updateDate(2030, 0, 9)
        assertEquals("2030年1月9日", post.findViewById<TextView>(R.id.endDate).text.toString())
        post.arrow()
        post.fill(R.id.description to "周五")
        val rec = submitNew(post, "停水", "5a5000000000000000000012", "公告")
        assertEquals(listOf("后勤", "周五", jan2030(10)), listOf(rec["company"], rec["descriptionPhone"], minute(rec, "endDate")))
        edit("公告", "停水", R.id.name, "停电", "name")
    }

    /** 朝遗夕拾: title, description, an uploaded image, contact; then 修改. */
    @Test
    fun lostIsPostedAndEdited() {
        val post = create("朝遗夕拾")
        post.fill(R.id.title to "水杯", R.id.description to "蓝色")
        val upload = addImage(post)
        waitFor(what = "upload") { upload.allImageUpload() }
        post.arrow()
        post.fill(R.id.contact to "13800000001")
        val rec = submitNew(post, "水杯", "5a5000000000000000000015", "朝遗夕拾")
        assertEquals(listOf("蓝色", "13800000001", upload.allImages), listOf(rec["descriptionPhone"], rec["contact"], rec["images"]))
        edit("朝遗夕拾", "水杯", R.id.contact, "027-87541234", "contact")
    }

    /** An image whose upload failed keeps its retry button when an earlier image is deleted, and the retry finishes it. */
    @Test
    fun aFailedUploadIsRetriedAfterAnEarlierImageIsDeleted() {
        val post = create("朝遗夕拾")
        val upload = addImage(post)
        waitFor(what = "upload") { upload.allImageUpload() }
        offline()
        addImage(post)
        waitFor(what = "failed upload") { text(upload, "上传失败\n点击重试") != null }
        online()
        tap(views(upload).first { it.contentDescription == "删除" })
        tap(text(upload, "上传失败\n点击重试"))
        waitFor(what = "retried upload") { upload.allImageUpload() }
        assertEquals(1, upload.allImages.size)
    }

    /** 活动 over four pages: an enrolment field is required, the capacity takes nine digits, the images must finish uploading
     *  even when their page was swiped away; then 修改, which keeps the capacity. */
    @Test
    fun exerciseIsPostedAndEdited() {
        val post = create("活动")
        post.fill(R.id.title to "运动会", R.id.company to "体育部", R.id.address to "东操场")
        post.arrow()
        pickDate(post, R.id.enrollStartDate, 1); pickDate(post, R.id.startDate, 5); pickDate(post, R.id.endDate, 6)
        // Eleven digits are typed; the stored capacity keeps the first nine, 123456789.
        post.fill(R.id.capacity to "12345678901")
        post.arrow()
        post.fill(R.id.description to "欢迎")
        post.arrow()
        assertEquals(3, post.page())
        post.arrow()
        // The last page needs at least one enrolment field before going on.
        assertEquals("请至少选择一项报名所需要的信息", lastToast())
        tap(text(post.window.decorView, "姓名")); tap(text(post.window.decorView, "手机"))
        val pager = post.findViewById<ViewPager>(R.id.contentViewPager)
        pager.currentItem = 2
        val upload = addImage(post)
        // The upload is still running while page 2 is off screen.
        pager.currentItem = 0  // swiped away while the image uploads
        post.arrow()
        // The arrow returns to the images page (2), because its upload is not yet done.
        assertEquals(2, post.page())
        waitFor(what = "upload") { upload.allImageUpload() }
        val rec = submitNew(post, "运动会", "5a5000000000000000000018", "活动")
        // All three picked dates are stored at 12:00 on their day.
        assertEquals(listOf("体育部", "东操场", "欢迎", 123456789, listOf("name", "phone"), upload.allImages, jan2030(1, 12), jan2030(5, 12), jan2030(6, 12)),
                listOf("company", "address", "descriptionPhone", "capacity", "enrollRequired", "images").map { rec[it] } +
                        listOf("enrollStartDate", "startDate", "endDate").map { minute(rec, it) })
        edit("活动", "运动会", R.id.title, "田径运动会", "name")
    }

    /** 兼职/实习 over three pages; the type follows the chosen category (校内兼职 → 兼职); then 修改, on a phone in China's time zone. */
    @Test
    fun internIsPostedAndEdited() = inChina {
        val post = create("兼职/实习")
        post.fill(R.id.title to "帮工", R.id.description to "每周两次", R.id.address to "百景园")
        post.arrow()
        post.fill(R.id.price to "20元/时", R.id.contact to "13800000001")
        pickDate(post, R.id.endDate, 20)
        post.arrow()
        post.fill(R.id.company to "食堂")
        val rec = submitNew(post, "帮工", "5a500000000000000000001c", "兼职")
        assertEquals(listOf("每周两次", "百景园", "20元/时", "13800000001", "食堂", jan2030(20, 12)),
                listOf("descriptionPhone", "address", "price", "contact", "company").map { rec[it] } + minute(rec, "endDate"))
        // The edit form shows the stored end date as yyyy/MM/dd, two spaces, HH:mm.
        edit("兼职/实习", "帮工", R.id.title, "急招帮工", "name", shows = R.id.endDate to "2030/01/20  12:00")
    }

    /** 兼职/实习 checks the pages the pager dropped: page one's blank title, then page three's blank company. */
    @Test
    fun internChecksThePagesThePagerDropped() {
        val post = create("兼职/实习")
        val pager = post.findViewById<ViewPager>(R.id.contentViewPager)
        post.fill(R.id.description to "每周两次", R.id.address to "百景园")
        pager.currentItem = 1
        post.fill(R.id.price to "20元/时", R.id.contact to "13800000001")
        pickDate(post, R.id.endDate, 20)
        pager.currentItem = 2
        // The title on page one is blank, so the arrow jumps back to page 0.
        post.arrow()
        assertEquals(0, post.page())
        post.fill(R.id.title to "帮工")
        post.arrow()
        // With the title filled the checks pass and the pager stays on the last page.
        assertEquals(2, post.page())
    }

    /** After a rotation the form checks the pages the pager shows: 二手 asks for its title, 兼职/实习 keeps page one, 活动 asks
     *  again for the dates its picker gave (the page keeps them in a field), a 公告 posts. */
    @Test
    fun aRotatedFormChecksThePagesItShows() {
        // Each create() logs in and starts a fresh app, so form always holds the latest form.
        create("二手"); rotated().arrow()
        assertEquals("请输入标题", lastToast())
        create("兼职/实习").fill(R.id.title to "帮工", R.id.description to "每周两次", R.id.address to "百景园")
        rotated().run { arrow(); assertEquals(1, page()) }
        create("活动").fill(R.id.title to "运动会", R.id.company to "体育部", R.id.address to "东操场")
        // The dates are picked before rotating; after it the form asks for them again.
        form.get().run { arrow(); pickDate(this, R.id.enrollStartDate, 1); pickDate(this, R.id.startDate, 5); pickDate(this, R.id.endDate, 6) }
        rotated().run { arrow(); assertEquals(listOf(1, "请选择报名开始时间"), listOf(page(), lastToast())) }
        create("公告").fill(R.id.name to "停气", R.id.company to "后勤")
        val post = rotated()
        post.findViewById<DatePicker>(R.id.datePicker).updateDate(2030, 0, 9)
        post.arrow()
        post.fill(R.id.description to "周五")
        val rec = submitNew(post, "停气", "5a5000000000000000000012", "公告")
        assertEquals(listOf("后勤", "周五", jan2030(10)), listOf(rec["company"], rec["descriptionPhone"], minute(rec, "endDate")))
    }

    /** Runs [test] with the default time zone, and fastjson's copy of it taken when it loads, set to Asia/Shanghai. */
    private fun inChina(test: () -> Unit) {
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        // fastjson copies the default zone when it loads, so both are set. The finally restores
        // both even if the test fails.
        JSON.defaultTimeZone = TimeZone.getDefault()
        try { test() } finally { TimeZone.setDefault(zone); JSON.defaultTimeZone = zone }
    }

    /** Each kind's first check: posting the empty form toasts it and stays on the first page. */
    @Test
    fun anEmptyFormToastsItsFirstCheck() {
        for ((root, message) in listOf("二手" to "请输入标题", "公告" to "请输入公告名称", "朝遗夕拾" to "请输入标题",
                "活动" to "请输入活动名称", "兼职/实习" to "请输入标题")) {
            val post = create(root)
            post.arrow()
            assertEquals(listOf(message, 0), listOf(lastToast(), post.page()))
        }
    }

    /** Back asks before leaving; leaving drops the reward check the post screen queued. */
    @Test
    fun backAsksAndLeavingDropsTheRewardCheck() {
        val post = create("公告")
        // The check is added again under its own key; leaving must still leave none behind.
        RunnableUtil.addRunnable(SuccessPostInformation, RunnableUtil.getRunnable(SuccessPostInformation)!!)
        post.onBackPressed()
        waitFor(what = "exit question") { dialogs(post).any { text(it, "您是否要退出发布？退出之后您刚才所填写的数据不会保存") != null } }
        button(post, "确认退出")
        assertTrue(post.isFinishing)
        assertNull(RunnableUtil.getRunnable(SuccessPostInformation))
    }
}
