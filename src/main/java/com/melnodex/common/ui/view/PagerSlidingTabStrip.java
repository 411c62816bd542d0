/*
 * Keeps one TextView per adapter page in a horizontal LinearLayout inside the scroll view and
 * draws the indicator itself in onDraw. setViewPager registers a page-change listener that stores
 * the current position and the scroll fraction. Those two fields drive both the tab text colours
 * (updateTabStyles) and the indicator's interpolated position. Tabs are built only in
 * notifyDataSetChanged, so it must be called again whenever the adapter's pages change.
 */
package com.melnodex.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tabs for a ViewPager: one equal-width tab per page with the adapter's page title, the selected
 * tab's text in the select colour and an indicator line under it that follows the paging.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Two dp in pixels, truncated to an int; at density 3 this is 6.
     */
    private final int indicatorHeight;
    private ViewPager pager;
    /**
     * Index of the leftmost visible page. currentOffset is how far, from 0 to 1, the pager has
     * moved from it toward the next page.
     */
    private int currentPosition;
    private float currentOffset;
    private int textColor = Color.rgb(0x66, 0x66, 0x66);
    private int selectTextColor = Color.BLACK;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the container to at least the strip's width, so the weighted
        // tabs share the whole width.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this line the indicator would never be
        // drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        // The indicator starts in the initial select colour, black. Later calls to
        // setTabSelectTextColor don't recolour it; only setIndicatorColor does.
        indicatorPaint.setColor(selectTextColor);
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setTabSelectTextColor(int color) {
        selectTextColor = color;
        updateTabStyles();
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // The pager must be non-null here, since a listener is added to it straight away.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Called on every frame of a swipe, so only the indicator is redrawn here; text
                // colours change in onPageSelected.
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // The offset is reset so the indicator sits exactly under the selected tab until
                // the next scroll callback.
                currentOffset = 0;
                updateTabStyles();
                invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Builds the tabs right away from the pager's current adapter.
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        // With no pager or no adapter, the strip is left empty.
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local so that each click listener keeps its own index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share: four tabs in a 1080px strip
            // are 270px each.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Takes the pager's current page so the right tab is highlighted before any scroll
        // callback arrives.
        currentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View child = tabsContainer.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == currentPosition ? selectTextColor : textColor);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        // Nothing is drawn when there are no tabs or when the stored position is past the last
        // tab.
        if (count == 0 || currentPosition >= count) {
            return;
        }
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // During a swipe, both edges move linearly toward the next tab. With tab 1 at 200–400px,
        // tab 2 at 400–600px and an offset of 0.25, the indicator runs from 250 to 450. The last
        // tab has no next tab, so it is drawn as it stands.
        if (currentOffset > 0 && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = left + currentOffset * (next.getLeft() - left);
            right = right + currentOffset * (next.getRight() - right);
        }
        int height = getHeight();
        // Drawn along the bottom edge, indicatorHeight pixels tall.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }
}
