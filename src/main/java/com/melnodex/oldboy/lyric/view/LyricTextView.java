/*
 * Text view that repaints a left strip of its text in the theme colour over the normal rendering;
 * the strip starts at iconOffset and is highlightWidth pixels wide.
 */
package com.melnodex.oldboy.lyric.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.sing.lyric.Sentence;

public class LyricTextView extends AppCompatTextView {

    public int iconOffset;
    public Sentence.Position position = Sentence.Position.RIGHT;// 歌词在屏幕偏左或偏右
    public float highlightWidth;//  需要绘制渐变的宽度

    public LyricTextView(Context context) {
        super(context);
    }

    @Override
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Zero or negative width adds nothing; the clip limits the second, recoloured draw to the
        // swept strip, and the colour is set on the view's own paint.
        if (this.highlightWidth > 0) {
            getPaint().setColor(getContext().getResources().getColor(R.color.theme_color));
            canvas.save();
            canvas.clipRect(this.iconOffset, 0, this.iconOffset + this.highlightWidth, getHeight());
            canvas.drawText(getText().toString(), this.iconOffset, getBaseline(), getPaint());
            canvas.restore();
        }
    }

    public void setUserIconWidth(int leftBitmapWidth, int rightBitmapWidth) {
        // Sum of both icon widths, used as the x where the highlight clip and text start.
        this.iconOffset = leftBitmapWidth + rightBitmapWidth;
    }
}
