/*
 * Handles incoming comments. receiveComment saves the commenter and the comment, passes them to
 * any registered listener, and by default also posts a notification that opens the message screen
 * above the main activity. Unlike chats, notifying does not depend on whether a listener exists.
 * The showNotification flag alone decides it. Listener registration is the same two-deep stack
 * that ChatUtil uses.
 */
package lanretra.com.liangpinhezi.singleton

import android.app.PendingIntent
import android.content.Intent
import lanretra.com.liangpinhezi.activity.MajorActivity
import lanretra.com.liangpinhezi.activity.SwipeBackActivity
import lanretra.com.liangpinhezi.application.ModificationApp
import lanretra.com.liangpinhezi.chat.ChatUser
import lanretra.com.liangpinhezi.chat.Comment
import lanretra.com.liangpinhezi.util.showNotification

class CommentUtil private constructor() {
    companion object {
        val instance: CommentUtil by lazy { CommentUtil() }
    }

    interface OnCommentReceiveListener {
        fun onReceiveComment(user: ChatUser, comment: Comment)
    }

    private var listener: OnCommentReceiveListener? = null
    private var previous: OnCommentReceiveListener? = null

    /**
     * Register and unregister calls must pair in order. A third registration forgets the earliest
     * listener.
     */
    fun registerListener(listener: OnCommentReceiveListener) {
        previous = this.listener
        this.listener = listener
    }

    fun unregister() {
        listener = previous
        previous = null
    }

    fun receiveComment(user: ChatUser, comment: Comment, showNotification: Boolean = true) {
        user.saveUserToDB()
        comment.saveCommentToDB()
        // Even when the listener handles the comment, the notification still follows unless
        // showNotification is false.
        listener?.onReceiveComment(user, comment)
        if (showNotification) {
            val context = ModificationApp.getInstance()
            val intent = Intent(context, SwipeBackActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("type", SwipeBackActivity.Message)
            // The chat notification sets no "index" extra. This one passes 1.
            intent.putExtra("index", 1)
            val parent = Intent(context, MajorActivity::class.java)
            val pendingIntent = PendingIntent.getActivities(
                    context, 0, arrayOf<Intent>(parent, intent), PendingIntent.FLAG_UPDATE_CURRENT)
            context.showNotification("诚品大学（您有新的评论）", "${user.nickname}回复了你:${comment.content}", pendingIntent)
        }
    }
}
