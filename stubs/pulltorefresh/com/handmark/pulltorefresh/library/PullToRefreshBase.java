// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): only the members this app calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical layout holding a refreshable view T between a header and a footer line. Dragging the
 * content down by at least {@link #PULL_DISTANCE_DP} dp while T is at its top calls
 * {@link OnRefreshListener2#onPullDownToRefresh}; dragging it up as far while T is at its bottom
 * calls {@link OnRefreshListener2#onPullUpToRefresh}. The header (pull down) or footer (pull up)
 * shows a loading line until {@link #onRefreshComplete()}; no new pull starts before that. A pull
 * is a drag: a down event, at least one move, then an up event (the distance is the up event's).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** How far (dp) a drag must go, at the top or the bottom, to start a refresh. */
    public static final int PULL_DISTANCE_DP = 40;

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private final T refreshableView;
    private final TextView header;
    private final TextView footer;
    private final int touchSlop;
    private final int pullDistance;

    private OnRefreshListener2<T> onRefreshListener;
    private boolean refreshing;
    private int pulling = NONE;
    private float initialX;
    private float initialY;
    private boolean tracking;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = Math.max(touchSlop + 1,
                Math.round(PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density));

        header = makeIndicator(context);
        refreshableView = createRefreshableView(context, attrs);
        footer = makeIndicator(context);
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView makeIndicator(Context context) {
        TextView indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        int padding = Math.round(10 * context.getResources().getDisplayMetrics().density);
        indicator.setPadding(padding, padding, padding, padding);
        // This one fixed line stands for every state. The library's loading layout changes its
        // label as the drag moves from pull to release to refreshing.
        indicator.setText("正在加载…");
        indicator.setVisibility(GONE);
        return indicator;
    }

    /** Makes the view that is pulled (called once, from the constructor). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether T shows its first content, so a drag down starts a pull. */
    protected abstract boolean isReadyForPullStart();

    /** Whether T shows its last content, so a drag up starts a pull. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    /**
     * Both pull directions are always live, since this stub has no mode to choose. In the library
     * the default mode pulls only from the start.
     */
    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener = listener;
    }

    /** Ends the current refresh: hides the loading line and lets the next pull start. */
    public final void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    /** Children given in the layout XML go into the refreshable view, in their order. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        List<View> fromXml = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer && child != refreshableView) fromXml.add(child);
        }
        for (View child : fromXml) {
            removeView(child);
            addToRefreshableView(child);
        }
    }

    /** Puts a child from the layout XML into the refreshable view. */
    protected abstract void addToRefreshableView(View child);

    // ---- pulling -----------------------------------------------------------------------------

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return tracking && checkPullStart(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                pulling = NONE;
                return false;
            default:
                return pulling != NONE;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(ev);
                // Keep receiving this gesture when it could become a pull.
                return tracking && (isReadyForPullStart() || isReadyForPullEnd());
            case MotionEvent.ACTION_MOVE:
                if (tracking && pulling == NONE) checkPullStart(ev);
                return tracking;
            case MotionEvent.ACTION_UP: {
                boolean wasTracking = tracking;
                if (tracking && pulling == NONE) checkPullStart(ev);
                float dy = ev.getY() - initialY;
                int direction = pulling;
                tracking = false;
                pulling = NONE;
                // A refresh can start only here, on release, and nothing moves during the drag.
                // The library pulls the content down and shows the header while dragging.
                if (direction == PULL_DOWN && dy >= pullDistance) {
                    startRefresh(true);
                } else if (direction == PULL_UP && -dy >= pullDistance) {
                    startRefresh(false);
                }
                return wasTracking;
            }
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                pulling = NONE;
                return true;
            default:
                return tracking;
        }
    }

    private void startTracking(MotionEvent ev) {
        initialX = ev.getX();
        initialY = ev.getY();
        pulling = NONE;
        tracking = isEnabled() && !refreshing;
    }

    /** Decides, on a move past the touch slop, whether the gesture is a pull; true when it is. */
    private boolean checkPullStart(MotionEvent ev) {
        if (pulling != NONE) return true;
        float dx = ev.getX() - initialX;
        float dy = ev.getY() - initialY;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) return false;
        if (dy > 0 && isReadyForPullStart()) {
            pulling = PULL_DOWN;
        } else if (dy < 0 && isReadyForPullEnd()) {
            pulling = PULL_UP;
        } else {
            // A drag that scrolls the content: not a pull.
            tracking = false;
        }
        return pulling != NONE;
    }

    private void startRefresh(boolean fromTop) {
        refreshing = true;
        (fromTop ? header : footer).setVisibility(VISIBLE);
        if (onRefreshListener == null) return;
        if (fromTop) {
            onRefreshListener.onPullDownToRefresh(this);
        } else {
            onRefreshListener.onPullUpToRefresh(this);
        }
    }
}
