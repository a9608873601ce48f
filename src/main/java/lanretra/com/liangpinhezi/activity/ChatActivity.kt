/*
 * Runs a one-to-one conversation screen. onCreate looks up the partner, fills the adapter through
 * show, and wires the send and picture buttons. show marks the partner's unread chats read and
 * reports them to the server. While resumed, the activity is the ChatUtil listener, and
 * onReceiveChat adds only the partner's chats. Each outgoing text or picture url goes through
 * send, which posts it, saves the server's answer and only then runs the callback that appends the
 * local row; sendPicture uploads the bitmap first.
 */
package lanretra.com.liangpinhezi.activity

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import cn.finalteam.galleryfinal.GalleryFinal
import cn.finalteam.galleryfinal.model.PhotoInfo
import com.android.volley.Response
import com.nostra13.universalimageloader.core.ImageLoader
import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.chat.Chat
import lanretra.com.liangpinhezi.chat.ChatHelper
import lanretra.com.liangpinhezi.chat.ChatUser
import lanretra.com.liangpinhezi.post_information.PostImageSupportFragment
import lanretra.com.liangpinhezi.singleton.ChatUtil
import lanretra.com.liangpinhezi.singleton.UserBuffer
import lanretra.com.liangpinhezi.util.BitmapUtil
import lanretra.com.liangpinhezi.util.ErrorMessage
import lanretra.com.liangpinhezi.util.HttpUtil
import lanretra.com.liangpinhezi.util.ImageLoaderConfig
import lanretra.com.liangpinhezi.util.NetworkUtil
import lanretra.com.liangpinhezi.util.safeString
import lanretra.com.liangpinhezi.util.toSafeJSONObject
import org.jetbrains.anko.onClick
import org.json.JSONObject
import org.kymjs.chat.bean.Message

/**
 * The conversation with one user (extra "id" = the stored ChatUser's modelID). Opening it marks the
 * partner's unread chats read and sends their receipts; chats that arrive while it is shown go to it.
 * A text or a picture (uploaded first) is sent to the server, stored and shown.
 */
class ChatActivity : Activity(), ChatUtil.OnChatReceiveListener {
    lateinit var user: ChatUser
    lateinit var adapter: ArrayAdapter<Message>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chat_layout)
        // user is non-null, so a ChatUser must be stored for the "id" extra before this screen
        // opens.
        user = ChatUser.getUserByModelID(intent.getStringExtra("id"))
        findViewById<TextView>(R.id.title_text).text = user.nickname
        findViewById<View>(R.id.back_arrow).onClick { finish() }
        // Rows reuse convertView. The name is fromUserName for sent messages and toUserName
        // otherwise. A type 1 row is a picture: its text shows only the name and the ImageView is
        // made visible. The image comes from the message's in-memory bitmap if it has one,
        // otherwise it is loaded by ImageLoader from content, read as an image address.
        adapter = object : ArrayAdapter<Message>(this, R.layout.chat_item) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = convertView ?: layoutInflater.inflate(R.layout.chat_item, parent, false)
                val message = getItem(position)
                val name = if (message.isSend) message.fromUserName else message.toUserName
                view.findViewById<TextView>(R.id.chat_content).text = name + "：" + (if (message.type == 1) "" else message.content)
                val image = view.findViewById<ImageView>(R.id.chat_image)
                image.visibility = if (message.type == 1) View.VISIBLE else View.GONE
                if (message.getmBitmap() != null) image.setImageBitmap(message.getmBitmap())
                else if (message.type == 1) ImageLoader.getInstance().displayImage(message.content, image, ImageLoaderConfig.diskCacheConfig)
                return view
            }
        }
        findViewById<ListView>(R.id.chat_list).adapter = adapter
        // Stored chats are added in the reverse of the order getChatListByUser returns for
        // argument 0. They go through show, so opening the screen also marks the partner's unread
        // ones read and acknowledges them.
        Chat.getChatListByUser(user, 0).reversed().forEach { show(it) }
        val input = findViewById<EditText>(R.id.chat_input)
        findViewById<View>(R.id.chat_send).onClick {
            val content = input.text.toString()
            // Empty input sends nothing. The row is added and the box cleared only after the
            // server answers, so a failed send keeps the typed text and shows an error toast.
            if (content.isNotEmpty()) send("text", content) {
                adapter.add(ChatHelper.content2Message(content, user))
                input.setText("")
            }
        }
        findViewById<View>(R.id.chat_picture).onClick { PostImageSupportFragment.choosePhoto(this, object : GalleryFinal.OnHanlderResultCallback {
            override fun onHanlderSuccess(reqeustCode: Int, resultList: List<PhotoInfo>) {
                // Only the first picked photo is used, scaled by getSmallBitmap with 1000f; a null
                // bitmap sends nothing.
                BitmapUtil.getSmallBitmap(resultList[0].photoPath, 1000f)?.let { sendPicture(it) }
            }

            override fun onHanlderFailure(requestCode: Int, errorMsg: String?) {
            }
        }) }
    }

    /** Uploads the picture through api/image, then sends its url. */
    private fun sendPicture(bitmap: Bitmap) {
        // Needs a signed-in user, because UserBuffer's user is forced non-null. If the upload
        // answer has no "url", nothing is sent. On success, the row is backed by the local bitmap,
        // so the picture is not downloaded again.
        NetworkUtil.BitmapUtil.postBitmap(bitmap, UserBuffer.instance.user!!, Response.Listener<JSONObject> { response ->
            response.safeString("url")?.let { url -> send("image", url) { adapter.add(ChatHelper.bitmap2Message(bitmap, user)) } }
        }, Response.ErrorListener { ErrorMessage.toastErrorMsg(it) })
    }

    /** POSTs the chat; the stored chat the server answers is kept like a received one. */
    private fun send(type: String, content: String, sent: () -> Unit) {
        // type is "text" or "image"; for "image" the content is the uploaded url.
        val params = JSONObject().put("toUser", user.modelID).put("type", type).put("content", content)
        // On success, the answer is parsed with json2Chat and saved only if it yields a Chat. The
        // sent callback runs either way.
        HttpUtil.postIdentify("https://www.campus-app.example/" + "chat", params, Response.Listener {
            Chat.json2Chat(it.toSafeJSONObject())?.saveChatToDB()
            sent()
        }, Response.ErrorListener { ErrorMessage.toastErrorMsg(it) })
    }

    private fun show(chat: Chat) {
        adapter.add(ChatHelper.chat2Message(chat, user))
        // Only the partner's still-unread chats are marked and acknowledged, so reopening the
        // conversation does not acknowledge them twice; the user's own chats are only displayed.
        if (chat.fromUser == user.modelID && !chat.read) {
            chat.markRead()
            chat.informServerReceive()
        }
    }

    override fun onReceiveChat(user: ChatUser, chat: Chat) {
        // Chats for any other partner are ignored here, and the adapter is changed on the UI
        // thread.
        if (user.modelID == this.user.modelID) runOnUiThread { show(chat) }
    }

    override fun onResume() {
        super.onResume()
        // Registered only while resumed, so chats arriving while another screen is in front are
        // not added here.
        ChatUtil.instance.registerListener(this)
    }

    override fun onPause() {
        ChatUtil.instance.unregister()
        super.onPause()
    }
}
