/*
 * Drives the app's push-message and chat handling end to end under Robolectric. A test first posts
 * a chat as another user through the backend's HTTP chat endpoint. It then hands the app a
 * broadcast shaped like a push payload and checks what the app stored, acknowledged to the
 * backend, notified and rendered. broadcast, push and cid feed the app's receiver; sendAs and
 * received talk to backend records; notice and assertExtras read the one posted notification;
 * texts and conversation read rendered rows. Every test logs in or out on purpose first, because
 * storage, receipts and client-id uploads depend on the current user.
 */
package lanretra.com.liangpinhezi

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.android.volley.Request
import com.android.volley.RequestQueue
import java.awt.image.BufferedImage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import javax.imageio.ImageIO
import lanretra.com.liangpinhezi.activity.ChatActivity
import lanretra.com.liangpinhezi.activity.MajorActivity
import lanretra.com.liangpinhezi.activity.SwipeBackActivity
import lanretra.com.liangpinhezi.application.ModificationApp
import lanretra.com.liangpinhezi.chat.Chat
import lanretra.com.liangpinhezi.chat.ChatListFragment
import lanretra.com.liangpinhezi.chat.ChatListModel
import lanretra.com.liangpinhezi.chat.ChatUser
import lanretra.com.liangpinhezi.chat.Comment
import lanretra.com.liangpinhezi.chat.CommentListFragment
import lanretra.com.liangpinhezi.chat.MessageFragment
import lanretra.com.liangpinhezi.singleton.UserBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** J22 push messages, J23 chat. */
class MessageTest : AppTest() {
    /**
     * The seed user's id: sendAs always addresses chats to it, its user record holds the uploaded
     * cid, and it is the fromUser of chats sent from the chat screen.
     */
    private val u1 = "5a1000000000000000000001"
    /**
     * The sender profile embedded in pushed Chat and Comment payloads; its nickname appears in
     * notification text and list rows, and its _id is the key unread counts are looked up by.
     */
    private val u3 = JSONObject(mapOf("_id" to "5a1000000000000000000003", "nickname" to "盒子君", "face" to "face/u3.png"))
    /**
     * A getter rather than a stored value, so each access reads the application of the test
     * currently running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** Broadcasts as the push service does: action 10001 with the payload bytes, or 10002 with the client id. */
    private fun broadcast(extras: Intent.() -> Unit) {
        // setPackage keeps the broadcast to the app's own receivers, so only its handler sees the
        // action and payload extras.
        app.sendBroadcast(Intent("com.igexin.sdk.action.GETUI_APP_ID").setPackage(app.packageName).apply(extras))
        idle()
    }

    private fun push(type: String, message: Any?, title: String? = null, alert: String? = null) = broadcast {
        // A JSONObject message is turned into JSON text, so "message" holds a string as a real
        // push carries it; a plain id string or null passes through unchanged.
        val payload = JSONObject(mapOf("type" to type, "message" to ((message as? JSONObject)?.toJSONString() ?: message), "title" to title, "alert" to alert))
        // Action 10001 marks a payload delivery, and the whole payload travels as UTF-8 bytes
        // rather than as a string extra.
        putExtra("action", 10001).putExtra("payload", payload.toJSONString().toByteArray())
    }

    /**
     * Action 10002 carries a client id instead of a payload; the cid test sends the same id twice
     * to check that repeats are ignored.
     */
    private fun cid(id: String) = broadcast { putExtra("action", 10002).putExtra("clientid", id) }

    /** The other party sends a chat to the seed user through the stand-in, as its own app does; the stand-in's answer. */
    private fun sendAs(username: String, content: String): JSONObject {
        val c = URL("http://www.campus-market.example/chat").openConnection() as HttpURLConnection
        c.doOutput = true
        // The token is issued for the given username, so the backend records that user as the
        // sender; the parsed reply is the stored chat, whose _id later identifies the receipt.
        c.setRequestProperty("Authorization", "Bearer " + backend.issueToken(username))
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(JSON.toJSONString(mapOf("toUser" to u1, "content" to content)).toByteArray()) }
        return JSON.parseObject(String(c.inputStream.readBytes()))
    }

    /**
     * single fails if the record is missing or duplicated, so a lost or doubled record fails the
     * test instead of reading as not received.
     */
    private fun received(collection: String, id: String) = backend.records(collection).single { it.getString("_id") == id }.getBooleanValue("received")

    /** The notification on screen (every one uses id 0): "title|text" and the intents it opens. */
    private fun notice() = notifications.getNotification(0).let {
        "${it.extras.get(Notification.EXTRA_TITLE)}|${it.extras.get(Notification.EXTRA_TEXT)}" to shadowOf(it.contentIntent).savedIntents.toList()
    }

    /** Robolectric merges the extras of an updated PendingIntent (Android replaces them), so only the named ones are compared. */
    private fun assertExtras(i: Intent, vararg expected: Pair<String, Any>) = assertEquals(expected.toMap(), expected.associate { it.first to i.extras!!.get(it.first) })

    /**
     * Returns the texts in the order of the ids given, so callers compare against an ordered list.
     */
    private fun texts(v: View, vararg ids: Int) = ids.map { v.findViewById<TextView>(it).text.toString() }

    /** J22: a pushed chat is stored unread, acknowledged to the stand-in and notified; the notification opens the message list over the main screen. */
    @Test
    fun pushedChatIsStoredAcknowledgedAndNotified() {
        login()
        // The backend's reply is pushed back unchanged, so the chat id the app acknowledges is the
        // one stored server-side.
        val chat = sendAs("13800000003", "明天一起去图书馆吗？")
        push("Chat", JSONObject(mapOf("user" to u3, "chat" to chat)))
        // Polled rather than asserted once, because the acknowledgement is a network round trip
        // that finishes after the broadcast.
        waitFor(what = "receipt") { received("chats", chat.getString("_id")) }
        assertEquals(1, Chat.getUnreadNumberByUser(ChatUser.getUserByModelID(u3.getString("_id"))))
        val (text, intents) = notice()
        assertEquals("新的私信|盒子君：明天一起去图书馆吗？", text)
        // The content intent holds two intents: the main screen first, as the root under the list,
        // then the list screen itself.
        assertEquals(MajorActivity::class.java.name, intents[0].component!!.className)
        assertExtras(intents[1], "type" to SwipeBackActivity.Message)
        // Launching from the second saved intent reproduces what tapping the notification would
        // open.
        val list = Robolectric.buildActivity(SwipeBackActivity::class.java, intents[1]).setup()
        assertTrue(shown(list.get()) is MessageFragment)
        list.pause().stop().destroy()
    }

    /** J22 rules: comment (stored, acknowledged, opens the comment list, which marks it read), enrolment, good comment and web page pushes. */
    @Test
    fun eachPayloadTypeIsHandled() {
        login()
        push("Comment", JSONObject(mapOf("_id" to "5a9000000000000000000003", "author" to u3, "information" to "5a7000000000000000000017",
                "content" to "讲座有录播吗？", "toUser" to u1, "addDate" to "2024-05-01T08:00:00.000Z")))
        // The comment payload's own _id is what the acknowledgement must mark received.
        waitFor(what = "comment receipt") { received("comments", "5a9000000000000000000003") }
        assertEquals("诚品大学（您有新的评论）|盒子君回复了你:讲座有录播吗？", notice().first)
        // index 1 selects the comment page of the message screen instead of the chat page.
        assertExtras(notice().second[1], "type" to SwipeBackActivity.Message, "index" to 1)
        // Checked before the list opens, so the drop to 0 after setup proves that showing the list
        // marked the comment read.
        assertEquals(1, Comment.getUnreadNumber())
        val list = Robolectric.buildActivity(SwipeBackActivity::class.java, notice().second[1]).setup()
        val screen = list.get()
        assertEquals(1, screen.findViewById<ViewPager>(R.id.my_viewpager).currentItem)
        val comments = (shown(screen) as MessageFragment).childFragmentManager.fragments.filterIsInstance<CommentListFragment>().single()
        // Row 0 is built straight from the adapter, giving the sender's nickname and the comment
        // content.
        assertEquals(listOf("盒子君", "讲座有录播吗？"), texts(comments.listAdapter.getView(0, null, comments.listView), R.id.nickname, R.id.content))
        assertEquals(0, Comment.getUnreadNumber())
        list.pause().stop().destroy()

        // SomeoneEnroll carries the bare activity id as its message, which becomes the
        // "information" extra.
        push("SomeoneEnroll", "5a7000000000000000000017")
        assertEquals("诚品大学|您的活动有人报名啦", notice().first)
        assertExtras(notice().second[1], "type" to SwipeBackActivity.ENROLL_MANAGE, "information" to "5a7000000000000000000017")

        // The webpage extra is built from the good id and comment.inComment, giving
        // "good/detail?id=5a6000000000000000000004&comment=c1"; the notification's title and text
        // come from the payload's title and alert.
        push("GoodCommentInform", JSONObject(mapOf("good" to "5a6000000000000000000004", "comment" to mapOf("inComment" to "c1"))), "商品评论", "有人回复了你的评价")
        assertEquals("商品评论|有人回复了你的评价", notice().first)
        assertExtras(notice().second[1], "type" to SwipeBackActivity.Single_WebView, "title" to "商品", "needRefresh" to false,
                "webpage" to "good/detail?id=5a6000000000000000000004&comment=c1")

        push("StartWebViewInform", JSONObject(mapOf("webpage" to "main/activity", "title" to "活动", "needRefresh" to true)), "新活动", "快来看看")
        assertEquals("新活动|快来看看", notice().first)
        assertExtras(notice().second[1], "type" to SwipeBackActivity.Single_WebView, "title" to "活动", "needRefresh" to true, "webpage" to "main/activity")
        // With no message, the notification still appears, but it opens only the main screen.
        push("StartWebViewInform", null, "通知", "没有页面")
        assertEquals("通知|没有页面", notice().first)
        assertEquals(listOf(MajorActivity::class.java.name), notice().second.map { it.component!!.className })
        // Each notification reuses id 0, so after four pushes exactly one is left on screen.
        assertEquals(1, notifications.size())
    }

    /** J22 rule: the client id goes up only when it changed and a user is logged in (else at the next login). */
    @Test
    fun clientIdIsUploadedOnlyWhenChangedAndLoggedIn() {
        val uploaded = mutableListOf<String>()
        // Records every "cid-" value the app PUTs to api/user; the prefix filter drops any other
        // cid field the request carries.
        ModificationApp.getInstance().requestQueue.addRequestFinishedListener(RequestQueue.RequestFinishedListener<Any> { r ->
            if (r.method == Request.Method.PUT && r.url.endsWith("api/user"))
                JSON.parseObject(String(r.body)).getString("cid")?.takeIf { it.startsWith("cid-") }?.let { uploaded += it }
        })
        fun stored(field: String) = backend.records("users").single { it.getString("_id") == u1 }.getString(field)
        // Logged out first, so cid-1 arrives with no user and can only be uploaded at the next
        // login.
        UserBuffer.instance.logout()
        cid("cid-1")
        login()
        waitFor(what = "cid at login") { stored("cid") == "cid-1" && "cid-1" in uploaded }
        // Repeating cid-1 unchanged must not upload; cid-2 then differs and must upload.
        cid("cid-1")
        cid("cid-2")
        waitFor(what = "changed cid") { stored("cid") == "cid-2" && "cid-2" in uploaded }
        assertEquals("android", stored("device"))
        // Exactly two uploads, in order, proves the repeat of cid-1 sent nothing.
        assertEquals(listOf("cid-1", "cid-2"), uploaded)
    }

    /** The conversation on a chat screen as shown, a line per chat: "name：text", or "name：[picture]" when it shows one. */
    private fun conversation(chat: Activity): List<String> {
        val list = chat.findViewById<ListView>(R.id.chat_list)
        return (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }.map {
            val picture = it.findViewById<ImageView>(R.id.chat_image)
            // The marker is added only when the image is visible and has a drawable, so an empty
            // image slot does not count as a picture.
            texts(it, R.id.chat_content).single() + if (picture.visibility == View.VISIBLE && picture.drawable != null) "[picture]" else ""
        }
    }

    /** Logs in, starts the app and waits for its start-up sync, which ends with the badge showing the stand-in's unread chats. */
    private fun syncedApp(): MajorActivity {
        login()
        // Counted before start-up, while these chats are still unreceived on the backend; the sync
        // is expected to show exactly this number.
        val unread = backend.records("chats").count { it.getString("toUser") == u1 && !it.getBooleanValue("received") }
        val major = startApp().get()
        val badge = major.findViewById<TextView>(R.id.message_badge)
        waitFor(what = "sync") { badge.text.toString() == "$unread" && badge.visibility == View.VISIBLE }
        return major
    }

    /**
     * J23: the sync stores the stand-in's chats; the list shows each conversation's last chat and unread count; opening one shows it,
     * marks it read and sends the receipts; two texts and a picture are sent (an empty text is not); back on the list, a new chat reaches it.
     */
    @Test
    fun syncedChatsListAndConversation() {
        val major = syncedApp()
        // Opens the chat list through the page's bridge, as the web page would, rather than by
        // starting the activity directly.
        bridge(webIn(major.findViewById(R.id.major_frame))!!).openChatList()
        val listCtl = follow(major, SwipeBackActivity::class.java)
        val chats = (shown(listCtl.get()) as MessageFragment).childFragmentManager.fragments.filterIsInstance<ChatListFragment>().single()
        fun row(nickname: String): Pair<Int, View> {
            // Finds the row by nickname, and single fails on a missing or duplicated conversation.
            val i = (0 until chats.listAdapter.count).single { (chats.listAdapter.getItem(it) as ChatListModel).user.nickname == nickname }
            return i to chats.listAdapter.getView(i, null, chats.listView)
        }
        val (i, v) = row("阿品")
        assertEquals(listOf("好的，明天中午东九见。", "2"), texts(v, R.id.content, R.id.unread))
        chats.listView.performItemClick(v, i, i.toLong())
        // The list is paused before the chat screen is followed, as Android does when a new screen
        // covers it.
        listCtl.pause()
        val chatCtl = follow(listCtl.get(), ChatActivity::class.java)
        val chat = chatCtl.get()
        assertEquals("阿品", chat.findViewById<TextView>(R.id.title_text).text.toString())
        assertEquals(listOf("阿品：你好，iPad 还在吗？", "阿品：好的，明天中午东九见。"), conversation(chat))
        // Both chats that were unread must be acknowledged once the conversation is shown.
        waitFor(what = "receipts") { received("chats", "5aa000000000000000000001") && received("chats", "5aa000000000000000000003") }

        val u2 = "5a1000000000000000000002"
        // Backend records created after this count are exactly the ones this screen sends.
        val before = backend.records("chats").size
        val input = chat.findViewById<EditText>(R.id.chat_input)
        // A send tap with empty input; the three-record check below proves it sent nothing.
        tap(chat.findViewById(R.id.chat_send))
        for (text in listOf("在的，可以当面看。", "东九 B 座门口见")) {
            input.setText(text)
            tap(chat.findViewById(R.id.chat_send))
            // The input clears after each send, so waiting for that keeps the two texts in order.
            waitFor(what = "sent $text") { input.text.isEmpty() }
        }
        val dir = kotlin.io.path.createTempDirectory().toFile()
        // A real 40x30 PNG gives the picture flow a file to upload.
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", File(dir, "photo.png"))
        System.setProperty("galleryfinal.dir", dir.path)
        tap(chat.findViewById(R.id.chat_picture))
        // The second item of the source dialog is picked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        // Five lines: the two received chats plus two texts and a picture.
        waitFor(what = "picture") { conversation(chat).size == 5 }
        val me = UserBuffer.instance.user!!.nickname
        assertEquals(listOf("$me：在的，可以当面看。", "$me：东九 B 座门口见", "$me：[picture]"), conversation(chat).drop(2))
        val sent = backend.records("chats").drop(before)
        assertEquals(listOf("text", "text", "image"), sent.map { it.getString("type") })
        assertEquals(listOf(u1 to u2), sent.map { it.getString("fromUser") to it.getString("toUser") }.distinct())
        // An image chat's content is the uploaded image key, which is also shown as the
        // conversation's last chat.
        val url = sent[2].getString("content")
        assertEquals(listOf("在的，可以当面看。", "东九 B 座门口见", url), sent.map { it.getString("content") })
        assertTrue(backend.records("images").any { it.getString("key") == url && it.getString("user") == u1 })
        assertEquals(url, Chat.getLastChatByUser(ChatUser.getUserByModelID(u2)).content)

        // Chat paused, list resumed, then chat destroyed, as a back press orders it, so the list
        // is active when the new chat arrives.
        chatCtl.pause()
        listCtl.resume()
        chatCtl.stop().destroy()
        // INVISIBLE rather than GONE once the conversation has been read.
        assertEquals(View.INVISIBLE, row("阿品").second.findViewById<TextView>(R.id.unread).visibility)
        val answer = sendAs("13800000002", "好，到了给你打电话")
        push("Chat", JSONObject(mapOf("user" to mapOf("_id" to u2, "nickname" to "阿品"), "chat" to answer)))
        // The new chat becomes the row's last text with a fresh unread count of 1.
        assertEquals(listOf("好，到了给你打电话", "1"), texts(row("阿品").second, R.id.content, R.id.unread))
        // No notification is posted while the list is open.
        assertTrue(notifications.allNotifications.isEmpty())
        listCtl.pause().stop().destroy()
    }

    /** J23 rules: a chat arriving while the chat screen (opened from the page's service contact) listens goes to it and posts no notification; a picture chat shows the picture. */
    @Test
    fun chatArrivingOnTheOpenChatScreenGoesToIt() {
        val major = syncedApp()
        // Cleared so the peek below sees only the screen the contact call starts.
        shadowOf(major).clearNextStartedActivities()
        val sent = authorized()
        bridge(webIn(major.findViewById(R.id.major_frame))!!).openContactWithCpdaxue()
        waitFor(what = "chat screen") { shadowOf(major).peekNextStartedActivity() != null }
        // Some request must reach api/waiter, and every recorded request must use https.
        assertTrue(sent.toString(), sent.any { "api/waiter" in it } && sent.all { it.startsWith("https://") })
        val chatCtl = follow(major, ChatActivity::class.java)
        assertEquals("华科客服", chatCtl.get().findViewById<TextView>(R.id.title_text).text.toString())
        val chat = sendAs("waiter-hust", "您好，请问有什么可以帮您？")
        push("Chat", JSONObject(mapOf("user" to mapOf("_id" to "5a1000000000000000000010", "nickname" to "华科客服"), "chat" to chat)))
        // The pushed chat is appended straight to the open screen.
        assertEquals("华科客服：您好，请问有什么可以帮您？", conversation(chatCtl.get()).last())
        // The first line turns into a picture only after it loads, hence the wait.
        waitFor(what = "the welcome picture") { conversation(chatCtl.get()).first() == "华科客服：[picture]" }
        assertTrue(notifications.allNotifications.isEmpty())
        // A receipt is still sent even though no notification was posted.
        waitFor(what = "receipt") { received("chats", chat.getString("_id")) }
        chatCtl.pause().stop().destroy()
    }
}
