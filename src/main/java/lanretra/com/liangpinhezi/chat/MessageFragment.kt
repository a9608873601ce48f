/*
 * Builds the message screen. MessageFragment pages between ChatListFragment and
 * CommentListFragment under sliding tabs and starts at the "index" argument. ChatListFragment
 * rebuilds its conversation list from storage on each resume and on each chat received while it is
 * the ChatUtil listener, and opens the chat on a click. CommentListFragment lists stored comments
 * on each resume and then marks every loaded comment read.
 */
package lanretra.com.liangpinhezi.chat

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.ListFragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.camnter.easyslidingtabs.widget.EasySlidingTabs
import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.personal.MessageAdapter
import lanretra.com.liangpinhezi.singleton.ChatUtil
import lanretra.com.liangpinhezi.util.startChat1V1
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.onClick

/**
 * The message list: tab 0 the chats, tab 1 the comments; "index" chooses the first tab shown.
 */
class MessageFragment : Fragment() {
    companion object {
        fun newInstance(index: Int) = MessageFragment().apply { arguments = bundleOf("index" to index) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.two_type_view_pager, null)
        view.findViewById<TextView>(R.id.title_text).text = "消息"
        view.findViewById<View>(R.id.back_arrow).onClick { activity.finish() }
        val viewPager = view.findViewById<ViewPager>(R.id.my_viewpager)
        // childFragmentManager owns both pages, so they are kept and restored together with this
        // fragment.
        viewPager.adapter = MessageAdapter(childFragmentManager, arrayOf("私信", "评论"),
                arrayOf<Fragment>(ChatListFragment(), CommentListFragment()))
        view.findViewById<EasySlidingTabs>(R.id.easy_sliding_tabs).setViewPager(viewPager)
        // 0 opens the chats page, 1 the comments page.
        viewPager.currentItem = arguments.getInt("index")
        return view
    }
}

/**
 * Each conversation with its last chat and unread count; a chat that arrives while it is shown
 * refreshes it instead of posting a notification.
 */
class ChatListFragment : ListFragment(), ChatUtil.OnChatReceiveListener {
    override fun onResume() {
        super.onResume()
        ChatUtil.instance.registerListener(this)
        showChats()
    }

    override fun onPause() {
        super.onPause()
        ChatUtil.instance.unregister()
    }

    override fun onReceiveChat(user: ChatUser, chat: Chat) {
        // Rebuilds the whole list from storage rather than patching one row, so the user and chat
        // passed in are not used.
        showChats()
    }

    private fun showChats() {
        // One row per stored user, with that user's last chat (which may be null) and unread
        // count; a new adapter is set each time.
        listAdapter = ChatListAdapter(activity, ChatUser.getListOfUsers().map {
            ChatListModel(it, Chat.getLastChatByUser(it), Chat.getUnreadNumberByUser(it))
        })
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        // Opens the conversation by the row partner's modelID.
        activity.startChat1V1((listAdapter.getItem(position) as ChatListModel).user.modelID)
    }
}

/**
 * The stored comments, newest first, with their authors; showing them marks them read.
 */
class CommentListFragment : ListFragment() {
    override fun onResume() {
        super.onResume()
        val comments = Comment.getCommentList(0)
        // Comments whose author is not a stored ChatUser are left out of the list.
        listAdapter = CommentAdapter(activity, comments.mapNotNull { comment ->
            ChatUser.getUserByModelID(comment.author)?.let { CommentListModel(it, comment) }
        })
        // Every loaded comment is marked read, including ones left out above, so they no longer
        // count as unread.
        comments.forEach { it.markRead() }
    }
}
