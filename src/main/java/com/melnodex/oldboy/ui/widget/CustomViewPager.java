/*
 * A ViewPager whose swiping can be switched off and whose single-argument setCurrentItem jumps
 * without animation. With canScroll false, intercept and touch handling return false without
 * calling super, so touches pass on to other views. Programmatic page changes still work.
 */
package com.melnodex.oldboy.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    private boolean canScroll = true;

    public CustomViewPager(@NonNull Context context) {
        super(context);
    }

    public CustomViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item) {
        // Every setCurrentItem(int) call becomes non-smooth; only the two-argument overload can
        // animate.
        super.setCurrentItem(item, false);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }
}
