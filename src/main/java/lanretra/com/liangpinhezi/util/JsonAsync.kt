/*
 * Parses JSON text with fastjson on a background thread through Anko's async, then passes the
 * result to the callback on the UI thread. The private constructor leaves only the companion
 * functions to call.
 */
package lanretra.com.liangpinhezi.util

import com.alibaba.fastjson.JSON
import org.jetbrains.anko.async
import org.jetbrains.anko.uiThread

class JsonAsync private constructor() {
    companion object {

        fun <T> parseObject(it: String, cls: Class<T>, callback: (T) -> Unit) {
            async() {
                // If parsing throws, the block stops before uiThread, so the callback never runs.
                val result = JSON.parseObject(it, cls)
                uiThread {
                    callback(result)
                }
            }
        }

        fun <T> parseArray(it: String, cls: Class<T>, callback: (List<T>) -> Unit) {
            async() {
                val results = JSON.parseArray(it, cls)
                uiThread {
                    callback(results)
                }
            }
        }
    }
}
