/*
 * Runs a task at once while an activity is attached, and otherwise holds it until the next
 * onResume.
 */
package lanretra.com.liangpinhezi.ui_fragment

import android.support.v4.app.Fragment

open class RemainTaskFragment : Fragment() {

    /**
     * A set, so the same lambda instance queued twice runs only once.
     */
    private val asyncTaskList = mutableSetOf<() -> Unit>()

    fun executeTask(task: () -> Unit) {
        if (activity == null) {

            asyncTaskList += task
        } else {
            task()
        }

    }

    override fun onResume() {
        super.onResume()
        asyncTaskList.forEach { asyncTask -> asyncTask() }
        // Cleared after running, so each held task runs only once.
        asyncTaskList.clear()
    }
}
