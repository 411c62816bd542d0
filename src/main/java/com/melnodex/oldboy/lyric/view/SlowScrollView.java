/*
 * ScrollView whose flings are replaced by a zero-velocity fling, so content moves only while
 * dragged.
 */
package com.melnodex.oldboy.lyric.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ScrollView;

public class SlowScrollView extends ScrollView {

    public SlowScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SlowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlowScrollView(Context context) {
        super(context);
    }

    @Override
    public void fling(int velocityY) {
        Log.d("LyricViewTouch","fling: " + velocityY + " -> " + (velocityY / 1000) + "; scrollY: " + getScrollY());
        // The requested velocity is logged with the scroll position, then discarded.
        super.fling(0);
    }
}
