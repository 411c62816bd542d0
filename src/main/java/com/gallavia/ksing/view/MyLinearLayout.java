/*
 * A LinearLayout that draws a marker icon at a SeekBar's progress position and a background bitmap
 * below it, centred on the marker. setCoverPosition maps progress to an x position inside the
 * padding, loads both bitmaps if needed and redraws; a Handler clears the background 3 seconds
 * after the most recent call.
 */
package com.gallavia.ksing.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.gallavia.ksing.R;
import com.melnodex.oldboy.log.Logger;

public class MyLinearLayout extends LinearLayout {
    private float cover_pos_x;  
    private int barHeight;
    private Bitmap markIcon, background;
    
    Handler handler = new Handler();
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	
    	Logger.debug("onDraw", "cover_pos_x = " + cover_pos_x);
    	
    	if (markIcon != null) {  
    		canvas.drawBitmap(markIcon, cover_pos_x, barHeight/5,  null); 

    	}
    	
    	if (background != null) {  
    		float x = cover_pos_x -  background.getWidth()/2 + 5;
    		canvas.drawBitmap(background, x, barHeight + barHeight/5,  null); 
    	}    	
    }

    public MyLinearLayout(Context context) {
        super(context);
        // LinearLayout skips onDraw unless this flag is cleared, and the marker would not show.
        setWillNotDraw(false);
    }
    
    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
        setWillNotDraw(false);
    }
    
    @TargetApi(11)
	public void setCoverPosition(SeekBar myProgressBar, int progress) {
    	barHeight = myProgressBar.getHeight();  	
        int max = myProgressBar.getMax();  
        
        // Example: progress 50, max 100, width 500 and 20px padding on each side give 0.5 × 460 +
        // 20 = 250.
        cover_pos_x = (float)progress / (float)max * (getWidth() - this.getPaddingLeft() - this.getPaddingRight()) 
        		+ this.getPaddingLeft();
        
        if (markIcon == null) {
        	 markIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.mark_icon)).getBitmap();
        }
        
        if (background == null) {
        	 background = ((BitmapDrawable) getResources().getDrawable(R.drawable.mark_bg)).getBitmap();
        }
        

        this.invalidate();
        
        // Dropping pending callbacks means only the latest call's 3-second timer hides the
        // background.
        handler.removeCallbacksAndMessages(null);
        // 3秒后隐藏背景
        handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				background = null;
				MyLinearLayout.this.invalidate();
			}
		}, 3000);
    } 
}
