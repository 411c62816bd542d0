/*
 * Measures and paints a centred row of dots from two fields, the dot count and the current index.
 * The setters check their input, then request a new layout or only a redraw. The size comes from
 * the dot radius and spacing, both converted from dp once in the constructor.
 */
package com.melnodex.oldboy.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots under a pager: one dot a page, the current page's dot drawn solid and the
 * others faint.
 */
public class IndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds 3 dp in pixels; at density 2 the radius is 6 px. Spacing, below, is 8 dp, which is 16
     * px at density 2.
     */
    private final float radius;
    private final float spacing;
    private int count;
    private int current;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 8 * density;
    }

    public void setIndicatorCount(int count) {
        // A negative count becomes 0. A current index past the new end falls back to the first
        // dot, so onDraw still highlights an existing dot.
        this.count = Math.max(0, count);
        if (current >= this.count) {
            current = 0;
        }
        // The count changes the measured width, so a new layout is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setCurrentIndicator(int index) {
        // Out-of-range indices are ignored and the old highlight stays. This includes every index
        // while the count is 0.
        if (index < 0 || index >= count) {
            return;
        }
        current = index;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is count diameters plus count - 1 gaps. For example, 4 dots at radius 6 and
        // spacing 16 give 48 + 48 = 96 pixels, plus padding. resolveSize lets the parent's limit
        // win.
        int w = (int) (count * 2 * radius + Math.max(0, count - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int h = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = count * 2 * radius + Math.max(0, count - 1) * spacing;
        // Starts at the first dot's centre, so that the whole row is centred in the view's width.
        float x = (getWidth() - total) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // 0x66FFFFFF is white at about 40% opacity, for the dots that are not current.
            paint.setColor(i == current ? Color.WHITE : 0x66FFFFFF);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + spacing;
        }
    }
}
