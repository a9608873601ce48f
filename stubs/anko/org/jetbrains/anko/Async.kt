// Stand-in for the Anko library (org.jetbrains.anko): only the members this app calls.
// async { ... uiThread { ... } }: a block run on a background thread, with hops back to the main looper.
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/** The receiver of an [async] block: holds the caller weakly, so a gone caller gets no [uiThread] calls. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private object AnkoBackground {
    private val count = AtomicInteger()

    // Daemon threads: pending background work never keeps the JVM alive.
    val executor: ExecutorService = Executors.newCachedThreadPool(ThreadFactory { r ->
        Thread(r, "anko-async-" + count.incrementAndGet()).apply { isDaemon = true }
    })

    val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
}

/**
 * Runs [task] on a background thread. The returned Future completes when the task ends; an
 * exception thrown by the task is logged and kept in the Future.
 */
fun <T> T.async(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return AnkoBackground.executor.submit(Callable<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            Log.e("AnkoAsync", "async task failed", t)
            throw t
        }
    })
}

/**
 * Posts [f] to the main looper with the caller of [async], if the caller still exists (it is held
 * weakly). Returns false, and posts nothing, when the caller is gone.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    // Unlike Anko, which calls f at once when already on the main thread, this stub always posts
    // it.
    if (weakRef.get() == null) return false
    AnkoBackground.mainHandler.post {
        val ref = weakRef.get()
        if (ref != null) f(ref)
    }
    return true
}

/**
 * Runs [f] on the main thread: at once when called there, else posted to the main looper.
 */
fun Context.onUiThread(f: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f()
    } else {
        AnkoBackground.mainHandler.post { f() }
    }
}
