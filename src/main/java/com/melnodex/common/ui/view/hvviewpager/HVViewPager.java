/*
 * Vertical mode combines two steps. A page transformer cancels each page's horizontal placement
 * and slides it vertically instead. Touch handling maps y onto x, scaled by the view's aspect,
 * before ViewPager sees the event. ViewPager therefore still does all its paging logic
 * horizontally while the user drags up and down.
 */
package com.melnodex.common.ui.view.hvviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that pages horizontally or vertically. Vertically, each page is moved back across and
 * down by the transformer, and touch events have their x and y swapped, so the pager's own
 * horizontal logic does the vertical paging.
 */
public class HVViewPager extends ViewPager {

    private boolean horizontal = true;
    private boolean overScrollEnabled = true;

    public HVViewPager(Context context) {
        this(context, null);
    }

    public HVViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
        if (horizontal) {
            // Horizontal mode drops the transformer so that pages lay out normally.
            setPageTransformer(false, null);
            setOverScrollMode(OVER_SCROLL_IF_CONTENT_SCROLLS);
        } else {
            // Reverse drawing order is requested together with the vertical transformer. The edge
            // glow is turned off because ViewPager draws it at the left and right sides.
            setPageTransformer(true, new VerticalTransformer());
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }

    public boolean isOverScrollEnabled() {
        return overScrollEnabled;
    }

    public void setOverScrollEnabled(boolean overScrollEnabled) {
        this.overScrollEnabled = overScrollEnabled;
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Before layout the size is zero, so the event is passed through unchanged rather than
        // divided by zero.
        if (width == 0 || height == 0) {
            return ev;
        }
        // Maps each coordinate by its fraction of the view: on 1080×1920, the point (540, 480)
        // becomes (270, 960). Applying the swap twice gives back the original point.
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (horizontal) {
            return super.onInterceptTouchEvent(ev);
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swaps back so that, if not intercepted, the event reaches the children with its real
        // coordinates.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (horizontal) {
            return super.onTouchEvent(ev);
        }
        return super.onTouchEvent(swapXY(ev));
    }

    /** Keeps each page in place across and slides it by its height instead. */
    private static class VerticalTransformer implements PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // Pages more than one page away from the current one are hidden.
            if (position < -1 || position > 1) {
                page.setAlpha(0);
            } else {
                page.setAlpha(1);
                // Cancels the pager's own horizontal offset: a page at position 0.5 sits half a
                // width to the right, so it is moved back by that much. It is then moved down by
                // the same fraction of its height.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        }
    }
}
