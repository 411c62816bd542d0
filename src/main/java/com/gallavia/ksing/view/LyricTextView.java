/*
 * A TextView that, after normal drawing, repaints the text in the main colour inside a clip band
 * that starts at userIconWidth and is progressWidth pixels wide, so the sung part stands out; a
 * width of zero or less leaves the plain text.
 */
package com.gallavia.ksing.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;

import com.gallavia.ksing.R;
import com.melnodex.oldboy.sing.lyric.Sentence;

/**
 *  自定义歌词View
 *  
 */
public class LyricTextView extends AppCompatTextView {

    public LyricTextView(Context context) {
        super(context);
    }

    public Sentence.Position position = Sentence.Position.RIGHT;
    public float progressWidth;
    public int userIconWidth;

    // 用主色重绘已唱过的部分
    @Override
    @SuppressLint("NewApi")
    @TargetApi(11)
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);

        if (progressWidth <= 0) {
            return;
        }

        getPaint().setColor(getContext().getResources().getColor(R.color.main_color_all));
        canvas.save();
        canvas.clipRect(userIconWidth, 0, userIconWidth + progressWidth, getHeight());
        
        canvas.drawText(getText().toString(), userIconWidth, getBaseline(), getPaint());
        
        canvas.restore();
    }

    /**
     * Stores the icon's right edge (left + width), where the highlight band and the redrawn text
     * begin.
     */
    public void setUserIconWidth(int left, int width) {
        userIconWidth = left + width;
    }
}
