/*
 * setMax and setProgress change their fields under the object lock and call postInvalidate, so any
 * thread may call them. onDraw copies both fields under the same lock, so it never pairs a new
 * progress with an old max. The ring is drawn in the square of the shorter side, anchored at the
 * top-left corner.
 */
package com.gallavia.ksing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress (0 to max, 100 by default) and shows
 * the percentage in its middle.
 */
public class RoundProgressBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress = 0;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * density);
        ringPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(4 * density);
        progressPaint.setColor(Color.parseColor("#FFFF4A6A"));
        textPaint.setTextSize(14 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * Zero and negative values are ignored, which keeps max above zero so the divisions in onDraw
     * never divide by zero.
     */
    public synchronized void setMax(int max) {
        if (max > 0) {
            this.max = max;
        }
        postInvalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Clamped to 0..max; safe to call from any thread.
     */
    public synchronized void setProgress(int progress) {
        // Uses the max in force now; with max 100, 150 becomes 100 and -3 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // The stroke straddles the oval's edge, so insetting by the stroke width keeps the whole
        // ring inside the view.
        oval.set(stroke, stroke, size - stroke, size - stroke);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        int p, m;
        synchronized (this) {
            p = progress;
            m = max;
        }
        // Canvas angles start at three o'clock, so -90 begins the arc at twelve; progress 25 of
        // 100 sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360f * p / m, false, progressPaint);
        // ascent is negative, so subtracting the mean of descent and ascent lowers the baseline
        // until the text sits centred vertically.
        float y = size / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        // Integer division rounds down: progress 1 of max 3 shows 33%.
        canvas.drawText(p * 100 / m + "%", size / 2, y, textPaint);
    }
}
