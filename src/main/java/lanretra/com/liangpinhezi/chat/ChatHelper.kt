package lanretra.com.liangpinhezi.chat

import android.graphics.Bitmap

import java.util.Date

import lanretra.com.liangpinhezi.singleton.UserBuffer
import lanretra.com.liangpinhezi.util.toHttpThumbImageUrl
import lanretra.com.liangpinhezi.util.toRequestUrl

import org.kymjs.chat.bean.Message

object ChatHelper {

    // Message type: 1 = image, 3 = text

    fun content2Message(content: String, user: ChatUser): Message {
        val me = UserBuffer.instance.user!!
        return Message(3, 1,
                me.nickname, me.face?.toHttpThumbImageUrl(), user.nickname,
                user.face?.toHttpThumbImageUrl(), content, true, true, Date())
    }

    fun bitmap2Message(bm: Bitmap, user: ChatUser): Message {
        val me = UserBuffer.instance.user!!
        val msgModel = Message(1, 3,
                me.nickname, me.face?.toHttpThumbImageUrl(), user.nickname,
                user.face?.toHttpThumbImageUrl(), null, true, true, Date())
        msgModel.setmBitmap(bm)
        return msgModel
    }

    fun chat2Message(chat: Chat, user: ChatUser): Message {
        val me = UserBuffer.instance.user!!
        val msgModel: Message
        val type: Int
        when (chat.type) {
            "image" -> type = 1
            else -> type = 3
        }
        val isSend = chat.fromUser == me._id
        msgModel = Message(type, 1,
                me.nickname, me.face?.toHttpThumbImageUrl(),
                user.nickname, user.face?.toHttpThumbImageUrl(),
                chat.content, isSend, true, chat.addDate)

        if (chat.type == "image") {
            msgModel.content?.let { msgModel.content = it.toRequestUrl() }
        }

        return msgModel
    }

}
