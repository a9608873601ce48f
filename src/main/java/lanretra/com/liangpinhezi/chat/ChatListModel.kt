package lanretra.com.liangpinhezi.chat

/**
 * One conversation row of ChatListAdapter: the partner, the last chat and the unread count.
 */
data class ChatListModel(
        val user: ChatUser,
        var chat: Chat?,
        var unread: Int)
