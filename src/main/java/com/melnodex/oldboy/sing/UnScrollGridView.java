/*
 * A GridView that never scrolls: move gestures are swallowed, and the measured height covers every
 * row, so an enclosing scroll container does the scrolling.
 */
package com.melnodex.oldboy.sing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class UnScrollGridView extends GridView {

    public UnScrollGridView(Context context) {
        this(context, null);
    }

    public UnScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Swallowing ACTION_MOVE blocks scrolling and dragging, while down and up events still
        // reach the grid for clicks.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;//禁止滚动
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度按全部内容展开
        int heightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        // MeasureSpec keeps the mode in the top two bits, so the size must fit in 30 bits:
        // MAX_VALUE >> 2 = 536870911 does. AT_MOST lets the grid take the full height of all its
        // rows.
        super.onMeasure(widthMeasureSpec, heightSpec);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }
}
