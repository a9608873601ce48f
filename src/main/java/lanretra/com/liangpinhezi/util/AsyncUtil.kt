/*
 * Runs one asynchronous task per parameter and calls back once every task has reported, with
 * results ordered by parameter position rather than by finish order.
 */
package lanretra.com.liangpinhezi.util

class AsyncUtil {

    companion object {
        fun <T, F> listOfTaskCompleted(parameters: Array<T>, task: (T, (F) -> Unit) -> Unit, callback: (List<F>) -> Unit) {
            val results = mutableMapOf<Int, F>()
            (parameters.indices).forEach { index ->
                task(parameters[index]) { data: F ->
                    results[index] = data
                    // Counts distinct indices, so a repeated report from one task cannot complete
                    // the set early; with empty input the callback never runs.
                    if (results.size == parameters.size) {
                        callback(results.toList().sortedBy { it.first }.map { it.second })
                    }
                }
            }
        }

        fun <T, F> listOfTaskCompletedNotNull(parameters: Array<T>, task: (T, (F) -> Unit) -> Unit, callback: (List<F>) -> Unit) {
            listOfTaskCompleted(parameters, task) { list: List<F> ->
                callback(list.filterNotNull())
            }
        }
    }
}
