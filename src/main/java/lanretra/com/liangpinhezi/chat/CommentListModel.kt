/*
 * Pairs a comment with its ChatUser so one adapter row shows both.
 */
package lanretra.com.liangpinhezi.chat

data class CommentListModel(
        val user: ChatUser,
        val comment: Comment)
