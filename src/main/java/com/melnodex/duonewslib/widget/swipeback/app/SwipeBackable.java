/*
 * Lets callers reach an activity's swipe-back layout, switch its edge gesture and close the page
 * by sliding.
 */
package com.melnodex.duonewslib.widget.swipeback.app;

import com.melnodex.duonewslib.widget.swipeback.SwipeBackLayout;

/**
 * An activity whose page can be swiped away to go back.
 */
public interface SwipeBackable {

    SwipeBackLayout getSwipeBackLayout();

    void setGestureEnabled(boolean enable);

    void scrollToFinishActivity();
}
