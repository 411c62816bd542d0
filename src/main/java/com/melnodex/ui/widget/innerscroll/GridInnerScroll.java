/*
 * Lets InnerScrollView ask a GridView whether it has room to scroll back toward its first row and
 * pass touch events on to it.
 */
package com.melnodex.ui.widget.innerscroll;

import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

class GridInnerScroll implements InnerScrollCallback {

    private GridView gridView;

    public GridInnerScroll(GridView gridView) {
        this.gridView = gridView;
    }

    @Override
    public boolean canScrollUp() {
        // Returns false only at the very start. Example: first visible position 0 with child top 8
        // and padding 8 gives false, while child top 2 gives true.
        if (gridView == null)
            return false;
        if (gridView.getFirstVisiblePosition() != 0)
            return true;
        return (gridView.getChildAt(0) != null && gridView.getChildAt(0).getTop() != gridView.getPaddingTop());
    }

    @Override
    public boolean isScrolledPastTop() {
        if (gridView == null)
            return false;
        View child = gridView.getChildAt(0);
        return (child != null && child.getTop() < 0);
    }

    @Override
    public boolean dispatchEvent(MotionEvent ev) {
        if (gridView == null)
            return false;
        return gridView.dispatchTouchEvent(ev);
    }

}
