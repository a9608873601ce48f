package lanretra.com.liangpinhezi.ui_fragment;

import android.view.View;
import android.widget.TextView;

import lanretra.com.liangpinhezi.singleton.SchoolUtil;

/**
 * One tab of MajorActivity: a page whose URL depends on the chosen school.
 */
public abstract class BaseFragment extends RemainTaskFragment {
    public abstract View getCurrentView();

    public abstract String genUrl();

    /** Loads the tab's page again, e.g. after the school changed. */
    public void reloadViews() {
    }

    /** The view that shows the unread message count, if the tab has one. */
    public TextView badgeView() {
        // Null means the tab has no badge, so callers must check for it.
        return null;
    }

    public String getSchool() {
        // Read on every call, so a school change shows the next time this is called.
        return SchoolUtil.Companion.getInstance().getSchool();
    }
}
