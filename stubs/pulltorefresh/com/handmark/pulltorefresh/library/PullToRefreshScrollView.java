// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): only the members this app calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

/** A {@link PullToRefreshBase} around a ScrollView; the child given in the layout XML is scrolled. */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The layout attributes are ignored and the plain ScrollView gets no id in this stub, unlike
     * the library, which passes attrs to its ScrollView and sets an id.
     */
    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return !getRefreshableView().canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return !getRefreshableView().canScrollVertically(1);
    }

    @Override
    protected void addToRefreshableView(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            getRefreshableView().addView(child, new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) params));
        } else if (params != null) {
            getRefreshableView().addView(child, new FrameLayout.LayoutParams(params));
        } else {
            getRefreshableView().addView(child);
        }
    }
}
