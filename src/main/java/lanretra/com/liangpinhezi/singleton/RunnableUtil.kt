/*
 * Holds named Runnables in a shared map; fetching one by name also removes it, so each stored task
 * is handed out only once.
 */
package lanretra.com.liangpinhezi.singleton

import kotlin.collections.mutableMapOf

object RunnableUtil {
    private val runMap = mutableMapOf<String, Runnable>()

    fun addRunnable(name: String, run: Runnable) {
        runMap.put(name, run)
    }

    fun getRunnable(name: String): Runnable? {
        val run = runMap.get(name)
        runMap.remove(name)
        return run
    }

    fun removeRunnable(name: String) {
        runMap.remove(name)
    }
}
