package lanretra.com.liangpinhezi.support

import android.os.Handler

/**
 * Counts ticks from 1; the callback gets the tick number and no tick is posted after the one equal
 * to time. Each tick waits gap seconds.
 */
class SecondTimer(val time: Int, val callback: ((Int) -> Unit), val gap: Long = 1) {
    private var invoked = 0
    private val times = time / gap.toInt()

    private var runnable: Runnable? = object : Runnable {
        override fun run() {
            ++invoked
            // Reposts itself until the count reaches time, so cancel must be called to stop it
            // earlier; the next tick is posted before the callback, so a cancel from the callback
            // removes it.
            if (invoked != time) handler.postDelayed(this, gap * 1000)
            callback(invoked)
        }
    }

    private val handler by lazy { Handler() }

    fun run() {
        handler.postDelayed(runnable, gap * 1000)
    }

    fun cancel() {
        handler.removeCallbacks(runnable)
    }

}
