/*
 * A ScrollView whose fling always starts with zero velocity, so lifting the finger stops scrolling
 * instead of gliding on.
 */
package com.gallavia.ksing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.melnodex.oldboy.log.Logger;

public class SlowScrollView extends ScrollView {
    public SlowScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void fling(int velocityY) {
        // The incoming velocity, and that velocity divided by 1000, appear only in this log line.
        Logger.a("LyricViewTouch", "fling: " + velocityY + " -> " + velocityY / 1000 + "; scrollY: " + getScrollY());
        super.fling(0);
    }

    public SlowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlowScrollView(Context context) {
        super(context);
    }
}
