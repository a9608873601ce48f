/*
 * Handles push broadcasts by their integer "action" extra. Payload broadcasts are parsed as JSON
 * into ReceiverData and routed on its type string. Client-id broadcasts store the id and send it
 * to the user profile. Comment and Chat payloads are handed to CommentUtil or ChatUtil only when
 * both the author and the item parse, and the item's exist check is false. The other known types
 * post notifications whose PendingIntent opens MajorActivity first, optionally with a
 * SwipeBackActivity page on top. Any unknown type does nothing. The client id lives in the
 * companion so pushCID() can also be called from outside.
 */
package lanretra.com.liangpinhezi.receiver_message

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.alibaba.fastjson.JSON

import lanretra.com.liangpinhezi.activity.MajorActivity
import lanretra.com.liangpinhezi.activity.SwipeBackActivity
import lanretra.com.liangpinhezi.application.ModificationApp
import lanretra.com.liangpinhezi.chat.Chat
import lanretra.com.liangpinhezi.chat.ChatUser
import lanretra.com.liangpinhezi.chat.Comment
import lanretra.com.liangpinhezi.singleton.ChatUtil
import lanretra.com.liangpinhezi.singleton.CommentUtil
import lanretra.com.liangpinhezi.singleton.UserBuffer
import lanretra.com.liangpinhezi.util.safeBoolean
import lanretra.com.liangpinhezi.util.safeJSONObject
import lanretra.com.liangpinhezi.util.safeString
import lanretra.com.liangpinhezi.util.showNotification
import lanretra.com.liangpinhezi.util.toSafeJSONObject

class PushMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val bundle = intent.extras
        // 10001: push payload, 10002: client id
        bundle?.apply { when (getInt("action")) { 10001 -> {
            // A missing payload byte array skips the broadcast with no effect.
            getByteArray("payload")?.apply {
                // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
                val json = String(this)
                // fastjson maps the payload's type, message, title and alert fields onto
                // ReceiverData's nullable properties.
                val receive = JSON.parseObject(json, ReceiverData::class.java)
                // Runs for every payload before dispatch, whatever its type.
                UserBuffer.instance.init()
                when (receive.type) {
                    "Comment" -> {
                        // The message is itself a JSON string nested in the payload, so it is
                        // parsed a second time. The author sits under its "author" key.
                        receive.message?.toSafeJSONObject()?.apply {
                            val author = ChatUser.json2ChatUser(safeJSONObject("author"))
                            val comment = Comment.json2Comment(this)
                            // A comment that commentExist() reports as already present is skipped.
                            // Only the others are acknowledged with informServerReceive() and
                            // passed on.
                            if (author != null && comment != null && comment.commentExist().not()) {
                                comment.informServerReceive()
                                CommentUtil.instance.receiveComment(author, comment)
                            }
                        }
                    }
                    "SomeoneEnroll" -> {
                        // The raw message string is passed unparsed as the "information" extra.
                        receive.message?.apply {
                            val swipeBackActivity = Intent(context, SwipeBackActivity::class.java).apply {
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                putExtra("type", SwipeBackActivity.ENROLL_MANAGE)
                                putExtra("information", receive.message)
                            }
                            val majorActivity = Intent(context, MajorActivity::class.java)
                            // getActivities builds a back stack: tapping opens SwipeBackActivity
                            // with MajorActivity beneath it. With request code 0 and
                            // FLAG_UPDATE_CURRENT, a later matching PendingIntent is reused and
                            // its extras are overwritten.
                            val pendingIntent = PendingIntent.getActivities(context, 0,
                                    arrayOf(majorActivity, swipeBackActivity),
                                    PendingIntent.FLAG_UPDATE_CURRENT)
                            context.showNotification(ticker = "您的活动有人报名啦", pi = pendingIntent)
                        }
                    }
                    "Chat" -> {
                        receive.message?.toSafeJSONObject()?.apply {
                            // A Chat message carries two objects, "user" for the author and "chat"
                            // for the chat itself.
                            val userJson = safeJSONObject("user")
                            val chatJson = safeJSONObject("chat")
                            val author = ChatUser.json2ChatUser(userJson)
                            val chat = Chat.json2Chat(chatJson)
                            if (author != null && chat != null && chat.chatExist().not()) {
                                chat.informServerReceive()
                                // Unlike the Comment path, the whole ReceiverData is also handed
                                // on.
                                ChatUtil.instance.receiveChat(author, chat, receive)
                            }
                        }
                    }
                    "GoodCommentInform" -> {
                        receive.apply {
                            // The var properties are copied into vals so the null checks below can
                            // smart-cast them. title is not copied, which is why it needs !!
                            // further down.
                            val message = message
                            val alertString = alert

                            val messageObject = message?.toSafeJSONObject()
                            // Each step of the ?. chain yields null if its key is missing, which
                            // then suppresses the notification.
                            val goodId = messageObject?.safeString("good")
                            val commentId = messageObject?.safeJSONObject("comment")?.safeString("inComment")

                            val app = ModificationApp.instance

                            // All four values must be present, or no notification is shown.
                            if (title != null && alertString != null &&goodId != null && commentId != null) {
                                val swipeBackActivity = Intent(context, SwipeBackActivity::class.java).apply {
                                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    putExtra("type", SwipeBackActivity.Single_WebView)
                                    // One specific good id opens the advice page, which takes only
                                    // the comment id. Any other id opens the detail page, e.g.
                                    // good "g1" and comment "c9" give
                                    // "good/detail?id=g1&comment=c9".
                                    if (goodId == "5713238c8569c0c06247922f") {
                                        putExtra("title", "建议")
                                        putExtra("webpage", "main/advise?comment=$commentId")
                                    }
                                    else {
                                        putExtra("title", "商品")
                                        putExtra("webpage", "good/detail?id=$goodId&comment=$commentId")
                                    }
                                    putExtra("needRefresh", false)
                                }

                                val majorActivity = Intent(context, MajorActivity::class.java)
                                val pendingIntent = PendingIntent.getActivities(app, 0, arrayOf(majorActivity, swipeBackActivity), PendingIntent.FLAG_UPDATE_CURRENT)
                                context.showNotification(title!!, alertString, pendingIntent)
                            }
                        }
                    }
                    "StartWebViewInform" -> {

                        receive.apply {
                            val message = message
                            val alertString = alert
                            // title is copied here too, so no !! is needed when showing the
                            // notification.
                            val title = title

                            var webpage: String? = null
                            var startTitle: String? = null
                            // These are assigned inside the apply lambda. Captured vars modified
                            // in a lambda cannot be smart-cast, hence needRefresh!! below.
                            var needRefresh: Boolean? = null

                            message?.toSafeJSONObject()?.apply {
                                webpage = safeString("webpage")
                                startTitle = safeString("title")
                                needRefresh = safeBoolean("needRefresh")
                            }

                            val app = ModificationApp.instance

                            // Title and alert are required. The page fields are optional.
                            if (title != null && alertString != null) {
                                val intents = mutableListOf<Intent>().apply { add(Intent(context, MajorActivity::class.java)) }

                                // If any of the three page fields is missing, the notification
                                // opens only MajorActivity.
                                if (startTitle != null && webpage != null && needRefresh != null) {
                                    intents.add(Intent(context, SwipeBackActivity::class.java).apply {
                                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        putExtra("type", SwipeBackActivity.Single_WebView)
                                        putExtra("title", startTitle)
                                        putExtra("webpage", webpage)
                                        putExtra("needRefresh", needRefresh!!)
                                    })
                                }

                                val pendingIntent = PendingIntent.getActivities(app, 0, intents.toTypedArray(), PendingIntent.FLAG_UPDATE_CURRENT)
                                context.showNotification(title, alertString, pendingIntent)
                            }
                        }
                    }
                }
            }
        }
                10002 -> {
                    // If clientid is absent while cid holds a value, cid is reset to null and
                    // pushCID() then sends nothing.
                    val thisCid = bundle.getString("clientid")
                    // Only a changed id is uploaded, so repeated broadcasts of the same id are not
                    // resent.
                    if (thisCid != cid) {
                        cid = thisCid
                        pushCID()
                    }
                }
            }}
        }

    companion object {
        /**
         * Starts null, so pushCID() does nothing until the first client-id broadcast arrives.
         */
        private var cid: String? = null

        fun pushCID() {
            // Both a user in UserBuffer and a client id are required. The id is sent together with
            // device "android".
            if (UserBuffer.instance.user != null && cid != null)
                UserBuffer.instance.updateInformation(mapOf("cid" to cid!!, "device" to "android"))
        }
    }
}
