package lanretra.com.liangpinhezi.activity

import android.app.Activity
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.chat.Chat
import lanretra.com.liangpinhezi.chat.ChatHelper
import lanretra.com.liangpinhezi.chat.ChatUser
import lanretra.com.liangpinhezi.singleton.ChatUtil
import org.jetbrains.anko.onClick

/**
 * The conversation with one user (extra "id" = the stored ChatUser's modelID). Opening it marks the
 * partner's unread chats read and sends their receipts; chats that arrive while it is open go to it.
 */
class ChatActivity : Activity(), ChatUtil.OnChatReceiveListener {
    lateinit var user: ChatUser
    lateinit var adapter: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chat_layout)
        user = ChatUser.getUserByModelID(intent.getStringExtra("id"))
        findViewById<TextView>(R.id.title_text).text = user.nickname
        findViewById<android.view.View>(R.id.back_arrow).onClick { finish() }
        adapter = ArrayAdapter(this, R.layout.chat_item, R.id.chat_content)
        findViewById<ListView>(R.id.chat_list).adapter = adapter
        Chat.getChatListByUser(user, 0).reversed().forEach { show(it) }
        ChatUtil.instance.registerListener(this)
    }

    private fun show(chat: Chat) {
        val message = ChatHelper.chat2Message(chat, user)
        adapter.add((if (message.isSend) message.fromUserName else message.toUserName) + "：" + message.content)
        if (chat.fromUser == user.modelID && !chat.read) {
            chat.markRead()
            chat.informServerReceive()
        }
    }

    override fun onReceiveChat(user: ChatUser, chat: Chat) {
        if (user.modelID == this.user.modelID) runOnUiThread { show(chat) }
    }

    override fun onDestroy() {
        ChatUtil.instance.unregister()
        super.onDestroy()
    }
}
