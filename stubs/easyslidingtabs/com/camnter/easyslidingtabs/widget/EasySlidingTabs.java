// Stand-in for EasySlidingTabs (com.camnter.easyslidingtabs.widget): only the members this app calls.
package com.camnter.easyslidingtabs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs, one per page of a ViewPager. The titles come from the adapter: from
 * {@link TabsTitleInterface} when the adapter implements it (with the drawables it names, 0 for
 * none), else from {@code getPageTitle}. Tapping a tab shows its page; the tab of the shown page
 * is selected ({@link View#isSelected()}), drawn in the selected colour and underlined.
 */
public class EasySlidingTabs extends HorizontalScrollView {

    /** Titles and drawables (resource ids, 0 for none) of the tabs, given by a pager adapter. */
    public interface TabsTitleInterface {
        SpannableString getTabTitle(int position);

        int getTabDrawableTop(int position);

        int getTabDrawableBottom(int position);

        int getTabDrawableLeft(int position);

        int getTabDrawableRight(int position);
    }

    private static final int SELECTED_COLOR = 0xFF45C01A;
    private static final int NORMAL_COLOR = 0xFF666666;

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private final int tabPadding;

    private ViewPager pager;
    private int selected = -1;
    private int scrollPosition;
    private float scrollOffset;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            scrollPosition = position;
            scrollOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            select(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * The AttributeSet goes only to the superclass, so colours and sizes stay fixed here, unlike
     * the library, which reads them from its XML attributes.
     */
    public EasySlidingTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        indicatorHeight = Math.round(2 * density);
        tabPadding = Math.round(12 * density);
        indicatorPaint.setColor(SELECTED_COLOR);
        indicatorPaint.setStyle(Paint.Style.FILL);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Makes one tab per page of the pager's adapter (set the adapter first) and follows the pager. */
    public void setViewPager(ViewPager viewPager) {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("The ViewPager has no adapter: set it before setViewPager");
        }
        if (pager != null) pager.removeOnPageChangeListener(pageListener);
        pager = viewPager;
        pager.addOnPageChangeListener(pageListener);

        tabsContainer.removeAllViews();
        selected = -1;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            tabsContainer.addView(makeTab(adapter, i),
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
        scrollPosition = pager.getCurrentItem();
        scrollOffset = 0f;
        select(pager.getCurrentItem());
    }

    private TextView makeTab(PagerAdapter adapter, final int position) {
        TextView tab = new TextView(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setTextColor(NORMAL_COLOR);
        if (adapter instanceof TabsTitleInterface) {
            TabsTitleInterface titles = (TabsTitleInterface) adapter;
            tab.setText(titles.getTabTitle(position));
            tab.setCompoundDrawablesWithIntrinsicBounds(titles.getTabDrawableLeft(position),
                    titles.getTabDrawableTop(position), titles.getTabDrawableRight(position),
                    titles.getTabDrawableBottom(position));
        } else {
            tab.setText(adapter.getPageTitle(position));
        }
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager != null) pager.setCurrentItem(position);
            }
        });
        return tab;
    }

    private void select(int position) {
        if (position < 0 || position >= tabsContainer.getChildCount()) return;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
        }
        selected = position;
        scrollPosition = position;
        scrollOffset = 0f;
        View tab = tabsContainer.getChildAt(position);
        // Bring the selected tab to the middle of the strip when the tabs are wider than it.
        smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (count == 0 || selected < 0 || scrollPosition >= count) return;
        View current = tabsContainer.getChildAt(scrollPosition);
        float left = current.getLeft();
        float right = current.getRight();
        if (scrollOffset > 0f && scrollPosition + 1 < count) {
            View next = tabsContainer.getChildAt(scrollPosition + 1);
            left += (next.getLeft() - left) * scrollOffset;
            right += (next.getRight() - right) * scrollOffset;
        }
        int bottom = getHeight();
        canvas.drawRect(left, bottom - indicatorHeight, right, bottom, indicatorPaint);
    }
}
