/*
 * Callback contract offering two ways to display a supplied fragment.
 */
package lanretra.com.liangpinhezi.interfaces;

import android.support.v4.app.Fragment;

public interface ActivityShowFragmentListener {
    void showFragmentLeftRight(Fragment fragment);

    void showFragmentNoStack(Fragment fragment);
}
