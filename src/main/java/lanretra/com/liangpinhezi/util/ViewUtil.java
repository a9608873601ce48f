/*
 * Runs a one-second countdown on a TextView. The view is made unclickable and shows the remaining
 * seconds as "Ns", then gets its original text and clickability back. The runnable reposts itself
 * on the given Handler and keeps its count in ManyTimeRunnable.seconds.
 */
package lanretra.com.liangpinhezi.util;

import android.os.Handler;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class ViewUtil {
    public static void makeViewUseless(final Handler mHandler, final WeakReference<TextView> v, final int seconds) {
        if (seconds > 0) {
            // The view must still exist at this point; its text is saved so it can be restored at
            // the end.
            final String text = v.get().getText().toString();
            v.get().setClickable(false);

            ManyTimeRunnable r = new ManyTimeRunnable(seconds) {
                @Override
                public void run() {
                    // Once the view has been collected, the chain stops without reposting. With
                    // seconds = 3, it shows 3s, 2s and 1s a second apart, then restores the view.
                    if (v.get() != null) {
                        if (this.seconds >= 1) {
                            v.get().setText(this.seconds + "s");
                            this.seconds--;
                            mHandler.postDelayed(this, 1000);
                        } else {
                            v.get().setText(text);
                            v.get().setClickable(true);
                        }
                    }
                }
            };
            mHandler.post(r);
        }
    }

    abstract static class ManyTimeRunnable implements Runnable {
        int seconds = 0;
        public ManyTimeRunnable(int seconds) {
            this.seconds = seconds;
        }
    }
}
