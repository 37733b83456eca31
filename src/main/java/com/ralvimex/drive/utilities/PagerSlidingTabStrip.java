/*
 * The strip is a horizontal scroll view holding a LinearLayout of TextView tabs, and it follows
 * one ViewPager through the page-change callbacks. setViewPager needs the pager's adapter to be
 * set already, because the adapter's count is read straight away. It rebuilds the tabs and colours
 * the current one. While the pager moves, onPageScrolled stores the page and fraction that onDraw
 * uses to slide the underline between two tabs. When a page settles, onPageSelected recolours the
 * tabs and scrolls the chosen one into view.
 */
package com.ralvimex.drive.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorralin.rydecaptain.R;

/**
 * A row of tabs over a ViewPager: one tab per page, titled by the adapter's getPageTitle. Tapping a
 * tab shows its page; the current page's tab is highlighted, underlined and scrolled into view, the
 * underline following the pager while it is swiped.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    /**
     * Holds one TextView per page, in page order, so a child's index is its page index; selectTab
     * and onDraw both rely on that.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private final int tabPadding;
    private ViewPager pager;
    /**
     * Page at the left of the visible area, and how far (0 to 1) the pager has moved toward the
     * next page; onDraw reads both values.
     */
    private int currentPosition;
    private float currentOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to the strip's width, so the weighted tabs share the full row when
        // they fit.
        setFillViewport(true);
        // View groups skip onDraw by default; without this line the underline would never be
        // painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        // Converts 3 dp and 16 dp to pixels, e.g. density 2.0 gives 6 px and 32 px.
        indicatorHeight = Math.round(3 * density);
        tabPadding = Math.round(16 * density);
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.tab_strip_indicator));
    }

    public void setViewPager(ViewPager viewPager) {
        // Unhooks the old pager so its page changes stop moving this strip.
        if (pager != null) pager.removeOnPageChangeListener(this);
        pager = viewPager;
        pager.addOnPageChangeListener(this);
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tab keeps its own page index; the pager then calls onPageSelected,
                    // which does the highlighting.
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // With the offset reset, the underline sits wholly under the current tab until the next
        // scroll callback.
        currentPosition = pager.getCurrentItem();
        currentOffset = 0f;
        selectTab(currentPosition);
    }

    private void selectTab(int selected) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(ContextCompat.getColor(getContext(),
                    i == selected ? R.color.tab_strip_selected_text : R.color.tab_strip_text));
        }
        // getChildAt gives null for an index out of range, e.g. when there are no tabs, and then
        // no scroll happens; otherwise the tab's left edge lands one tab padding in from the
        // strip's left edge.
        View tab = tabsContainer.getChildAt(selected);
        if (tab != null) smoothScrollTo(tab.getLeft() - tabPadding, 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) return;
        float left = tab.getLeft();
        float right = tab.getRight();
        // Moves each edge part of the way to the next tab, e.g. tab 0–200, next 200–400 and offset
        // 0.25 give an underline from 50 to 250.
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (next != null && currentOffset > 0f) {
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        // The underline fills the bottom indicatorHeight pixels of the strip.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only the underline follows the swipe; text colours change when onPageSelected runs.
        currentPosition = position;
        currentOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
