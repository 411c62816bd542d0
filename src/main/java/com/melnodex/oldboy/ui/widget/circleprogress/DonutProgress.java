/*
 * An arc drawn over the view's own background. It starts at twelve o'clock and sweeps clockwise by
 * the share progress has of max. Both setters clamp or check their input and redraw.
 */
package com.melnodex.oldboy.ui.widget.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as the progress grows, drawn over the view's
 * background (the play or pause icon). The progress is counted in thousandths by default.
 */
public class DonutProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * The default max of 1000 counts progress in thousandths.
     */
    private int max = 1000;
    private int progress;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.rgb(255, 87, 34));
    }

    public void setMax(int max) {
        // A value of zero or below is ignored, so max stays positive and onDraw never divides by
        // zero.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = paint.getStrokeWidth() / 2;
        // Only half the stroke is inset here; padding is not taken into account.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        // Progress 250 of 1000 sweeps 90 degrees, to three o'clock.
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
    }
}
