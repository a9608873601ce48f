/*
 * A paged list fragment that loads page 0 when its view is created and appends later pages
 * whenever a touch lands near the bottom of its scroll view. Subclasses supply the header, extra
 * content, adapter and the urlData fetch. Fetched items go into data, and the list adapter is
 * notified after each change. The flags taskRunning and hasMore, with pageNum, let only one
 * request run at a time and stop paging after an empty page. onCreateView inflates the layout, and
 * init then binds the views before the first refresh.
 */
package lanretra.com.liangpinhezi.ui_fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.ScrollView

import com.android.volley.VolleyError

import kotlin.properties.Delegates

import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.model.support.ID

import org.jetbrains.anko.dip

abstract class LoadMoreListFragment<T : ID> : Fragment(), View.OnTouchListener, AdapterView.OnItemClickListener {
    var vi: View? = null
    var frame: ViewGroup by Delegates.notNull<ViewGroup>()
    var head: ViewGroup by Delegates.notNull<ViewGroup>()
    var list: ListView by Delegates.notNull<ListView>()
    var scrollView: ScrollView by Delegates.notNull<ScrollView>()
    /**
     * Items loaded so far, with duplicate _id values kept out by loadMore. onRefresh replaces the
     * whole list.
     */
    val data = mutableListOf<T>()

    var hasMore = true
    var taskRunning = false
    /**
     * Index of the last page requested. After a refresh it is 0, so the first loadMore asks for
     * page 1.
     */
    var pageNum = 0

    val dp10 by lazy { context.dip(10) }

    // True once the scroll position is within 100dp of the bottom of the content.
    fun toBottom(): Boolean {
        // For example, with dp10 = 30px, scrollY 700 and a height of 1000, this is true once the
        // child is at most 2000px tall.
        return scrollView.scrollY + scrollView.measuredHeight + 10 * dp10 >= scrollView.getChildAt(0).measuredHeight
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (toBottom()) {
            loadMore()
        }
        // Returning false leaves the event to the ScrollView, so scrolling still works.
        return false
    }

    fun loadMore() {
        // Stops overlapping requests and stops paging after the end has been reached.
        if (taskRunning || !hasMore) return
        taskRunning = true
        // The page number is raised before the request, and the error callback rolls it back.
        pageNum += 1
        urlData(pageNum, { page ->
            taskRunning = false
            if (page.size == 0)
                // Once an empty page sets hasMore to false, only onRefresh sets it back to true.
                hasMore = false
            else {
                for (article in page) {
                    // Skips items whose _id is already present, so overlapping pages add no
                    // duplicate rows.
                    if (data.none { a -> a._id == article._id }) data.add(article)
                }

                (list.adapter as ArrayAdapter<*>).notifyDataSetChanged()
            }
        }, {
            // A failed page is asked for again by the next loadMore.
            taskRunning = false
            pageNum -= 1
        })
    }


    private fun onRefresh() {
        pageNum = 0
        // No taskRunning check is made here, but setting the flag blocks loadMore until the reload
        // finishes.
        taskRunning = true
        urlData(pageNum, { page ->
            taskRunning = false
            hasMore = true
            data.clear()
            data.addAll(page)
            (list.adapter as ArrayAdapter<*>).notifyDataSetChanged()
        }, {
            // Nothing is loaded yet, so the next loadMore asks for page 0.
            taskRunning = false
            pageNum = -1
        })
    }

    abstract fun getHeader(): View?

    abstract fun getContent(): View?

    abstract fun getAdapter(): ArrayAdapter<T>

    abstract fun urlData(pageNum: Int, get: (List<T>) -> Unit, error: ((VolleyError) -> Unit)? = null)

    fun init() {
        frame = vi!!.findViewById(R.id.frame) as ViewGroup
        list = vi!!.findViewById(R.id.listView) as ListView
        head = vi!!.findViewById(R.id.header) as ViewGroup
        scrollView = vi!!.findViewById(R.id.scrollView) as ScrollView
        scrollView.setOnTouchListener(this)

        // A null header or content adds nothing.
        getHeader()?.let { head.addView(it) }
        getContent()?.let { frame.addView(it) }

        list.adapter = getAdapter()
        list.onItemClickListener = this

        // Runs the first load as soon as the views are wired.
        onRefresh()


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        vi = inflater.inflate(R.layout.load_more_list_fragment, null)
        init()
        return vi
    }
}
