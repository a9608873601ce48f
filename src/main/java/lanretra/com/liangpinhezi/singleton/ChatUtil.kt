/*
 * Handles incoming private chats. receiveChat saves the sender and the chat locally, then passes
 * both to the registered listener or, when none is registered, posts a notification. Listeners
 * form a two-deep stack: registering remembers the current one and unregistering restores it.
 * fixChatNotReceive pulls chat data from the server for a logged-in user and saves every user and
 * chat it can parse.
 */
package lanretra.com.liangpinhezi.singleton

import android.app.PendingIntent
import android.content.Intent
import com.android.volley.Response
import lanretra.com.liangpinhezi.activity.MajorActivity
import lanretra.com.liangpinhezi.activity.SwipeBackActivity
import lanretra.com.liangpinhezi.application.ModificationApp
import lanretra.com.liangpinhezi.chat.Chat
import lanretra.com.liangpinhezi.chat.ChatUser
import lanretra.com.liangpinhezi.receiver_message.ReceiverData
import lanretra.com.liangpinhezi.util.HttpUtil
import lanretra.com.liangpinhezi.util.safeJSONArray
import lanretra.com.liangpinhezi.util.safeJSONObject
import lanretra.com.liangpinhezi.util.showNotification
import lanretra.com.liangpinhezi.util.toSafeJSONArray

/**
 * Chat receive utility helper.
 */
class ChatUtil private constructor() {
    companion object {
        val instance: ChatUtil by lazy { ChatUtil() }
    }

    interface OnChatReceiveListener {
        fun onReceiveChat(user: ChatUser, chat: Chat)
    }

    private var listener: OnChatReceiveListener? = null
    private var previous: OnChatReceiveListener? = null

    /**
     * For example, after register A then B, listener is B and previous is A. One unregister
     * restores A, and a second leaves no listener. A third registration drops the earliest
     * listener.
     */
    fun registerListener(listener: OnChatReceiveListener) {
        previous = this.listener
        this.listener = listener
    }

    fun unregister() {
        listener = previous
        previous = null
    }

    fun receiveChat(user: ChatUser, chat: Chat, message: ReceiverData) {
        val context = ModificationApp.getInstance()

        // Saving happens before the listener check, so data is stored whether or not anyone is
        // listening.
        user.saveUserToDB()
        chat.saveChatToDB()

        listener?.apply { onReceiveChat(user, chat) }
        // A notification is posted only when no listener is registered.
        if (listener == null) {
            val intent = Intent(context, SwipeBackActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("type", SwipeBackActivity.Message)
            val parent = Intent(context, MajorActivity::class.java)
            // The parent intent comes first, which puts the main activity under the message screen
            // so that back returns to it. With FLAG_UPDATE_CURRENT, a matching existing pending
            // intent has its extras replaced.
            val pendingIntent = PendingIntent.getActivities(
                    context, 0, arrayOf<Intent>(parent, intent), PendingIntent.FLAG_UPDATE_CURRENT)
            // Missing texts are filled in on the message object itself. The alert defaults to the
            // nickname followed by the chat content.
            if (message.title == null)
                message.title = "新的私信"
            if (message.alert == null)
                message.alert = user.nickname + "：" + chat.content
            context.showNotification(message.title!!,
                    message.alert!!,
                    pendingIntent)
        }
    }

    /**
     * Fetches the user's chats from the server and saves them.
     */
    fun fixChatNotReceive(callback: (() -> Unit)? = null) {
        // When no user is logged in, no request is made and the callback is never invoked.
        if (UserBuffer.instance.userLogin())
            HttpUtil.getIdentify("https://www.campus-app.example/" + "chat", Response.Listener { response ->
                response.toSafeJSONArray()?.apply {
                    for(index in 0 until length()) {
                        safeJSONObject(index)?.apply {
                            ChatUser.json2ChatUser(safeJSONObject("user"))?.saveUserToDB()
                            safeJSONArray("list")?.apply {
                                for(position in 0 until length()) {
                                    Chat.json2Chat(safeJSONObject(position))?.saveChatToDB()
                                }
                            }
                        }
                    }
                }
                // This runs after a response arrives, even when it was not an array.
                callback?.invoke()
            })
    }
}
