/*
 * Grid that never scrolls by itself: move events are swallowed, and it is measured at the full
 * height of all its rows.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class UnScrollGridView extends GridView
{

	public UnScrollGridView(Context context)
	{
		this(context, null);
	}

	public UnScrollGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override  
    public boolean dispatchTouchEvent(MotionEvent ev) {  
		// Move events are consumed here and never reach the grid, so it cannot scroll; down and up
		// still pass through for clicks.
		if(ev.getAction() == MotionEvent.ACTION_MOVE) {  
            return true;  
        }  
        return super.dispatchTouchEvent(ev);  
    }  
  
    @Override  
    public void onMeasure(int wSpec, int hSpec) {  
        // The largest size an AT_MOST measure spec can hold lets the grid report the height of
        // every row.
        super.onMeasure(wSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));  
        setScrollBarStyle(8);  
    }  

}
