/*
 * An ImageSpan that draws its Drawable centred vertically against the line's text. It reports the
 * width of the drawable's bounds as its own width and keeps the text paint's line height.
 */
package com.melnodex.oldboy.live.common.widget.danmaku;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

/**
 * DrawableImageSpan.java
 * <p>
 * 自定义Drawable的ImageSpan,使能显示出Drawable的绘制效果
 */
public class DrawableImageSpan extends ImageSpan {

    // 缓存getDrawable()得到的Drawable，避免重复创建
    private WeakReference<Drawable> mDrawableRef;
    public DrawableImageSpan(Drawable drawable) {
        super(drawable);
    }

    /**
     * Reuses the weakly held drawable while it is still reachable. Once it has been collected,
     * getDrawable is called again and the reference is replaced.
     */
    private Drawable resolveDrawable() {
        Drawable d = null;
        if (mDrawableRef != null) {
            d = mDrawableRef.get();
        }
        if (d == null) {
            d = getDrawable();
            mDrawableRef = new WeakReference<Drawable>(d);
        }
        return d;
    }
    @Override
    public void draw(@NonNull Canvas canvas,CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, @NonNull Paint paint) {
        Drawable b = resolveDrawable();
        canvas.save();

        // Example: bottom 100, bounds bottom 80, intrinsic height 80 and descent minus ascent 40
        // give a shift of 100 - 80 + (80 - 40) / 2 = 40.
        canvas.translate(x, bottom - b.getBounds().bottom + (b.getIntrinsicHeight() - (paint.getFontMetricsInt().descent - paint.getFontMetricsInt().ascent)) / 2);
        b.draw(canvas);
        canvas.restore();
    }

    //这个方法决定我们定义的DrawableSpan的大小。
    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = resolveDrawable();
        Rect rect = d.getBounds();
        // Copying the paint's metrics keeps the line height set by the text, so a tall image does
        // not make the line taller.
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            fm.ascent = fmPaint.ascent;
            fm.descent = fmPaint.descent;
            fm.top = fmPaint.top;
            fm.bottom = fmPaint.bottom;
        }
        return rect.right;
    }
}
