/*
 * A ScrollView that drops fling momentum: it logs the requested velocity and passes zero to
 * ScrollView.fling, so scrolling stops when the finger lifts.
 */
package com.melnodex.oldboy.sing.lyric.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ScrollView;

public class SlowScrollView extends ScrollView {

    public SlowScrollView(Context context) {
        super(context);
    }

    public SlowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlowScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void fling(int velocityY) {
        // velocityY / 1000 is integer division, e.g. 2500 logs as 2, and is only logged.
        Log.d("LyricViewTouch", "fling: " + velocityY + " -> " + velocityY / 1000 + "; scrollY: " + getScrollY());
        super.fling(0);
    }
}
