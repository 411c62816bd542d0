/*
 * Draws three lists of bar heights side by side in one row: header, body, footer. Each bar's
 * length is a percentage of the inner height, centred vertically. start posts a runnable that
 * bumps a shared offset every 100 ms and redraws. Only the body reads that offset, rotating its
 * values one place per frame. stop, or detaching from the window, ends the loop.
 */
package com.melnodex.oldboy.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of vertical bars that looks like a sound wave. Each bar's height is a percentage of the
 * view's height. The header and footer bars stand still; while started, the body bars move along
 * one place at a time so the wave seems to flow.
 */
public class VoiceWaveView extends View {

    /**
     * 100 ms per frame, so the body moves ten places a second.
     */
    private static final long FRAME_MS = 100;

    /**
     * Read on every draw; after changing it, call invalidate to see the new colour.
     */
    public int lineColor = Color.WHITE;

    private final List<Integer> header = new ArrayList<>();
    private final List<Integer> body = new ArrayList<>();
    private final List<Integer> footer = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bar width and gap are both 2 dp, so each bar takes 4 dp of the row.
     */
    private final float lineWidth;
    private final float lineSpace;
    /**
     * Grows by one each frame with no upper bound; drawBars folds it into the body's size.
     */
    private int offset;
    private boolean running;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // stop clears this flag, so a frame already queued returns without posting another.
            if (!running) {
                return;
            }
            offset++;
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public VoiceWaveView(Context context) {
        this(context, null);
    }

    public VoiceWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        lineWidth = 2 * density;
        lineSpace = 2 * density;
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void addHeader(int percent) {
        header.add(percent);
    }

    public void addBody(int percent) {
        body.add(percent);
    }

    public void addFooter(int percent) {
        footer.add(percent);
    }

    public void start() {
        // Without this guard a second start would queue a second chain and the wave would move
        // twice as fast.
        if (running) {
            return;
        }
        running = true;
        postDelayed(frame, FRAME_MS);
    }

    public void stop() {
        running = false;
        removeCallbacks(frame);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here keeps the runnable from posting again on a view that has left the window.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(lineColor);
        paint.setStrokeWidth(lineWidth);
        // The first bar's centre is half a width in from the padding, so the stroke starts at the
        // padding edge.
        float x = getPaddingLeft() + lineWidth / 2;
        // Each section starts where the previous one left off, so the three form one unbroken row.
        x = drawBars(canvas, header, 0, x);
        x = drawBars(canvas, body, offset, x);
        drawBars(canvas, footer, 0, x);
    }

    private float drawBars(Canvas canvas, List<Integer> bars, int shift, float x) {
        float centerY = getHeight() / 2f;
        float full = getHeight() - getPaddingTop() - getPaddingBottom();
        int size = bars.size();
        for (int i = 0; i < size; i++) {
            // The double modulo keeps the index in 0..size-1 for any shift. For size 5 and shift
            // 7, i 0 reads (-2 + 5) % 5 = 3, and each frame moves every value one bar right. An
            // empty list skips the loop, so there is no division by zero.
            int percent = bars.get(((i - shift) % size + size) % size);
            // With an inner height of 40, 50% gives a half-length of 10. The floor of half a width
            // keeps a 0% bar as a dot.
            float half = Math.max(lineWidth / 2, full * percent / 100f / 2);
            canvas.drawLine(x, centerY - half, x, centerY + half, paint);
            x += lineWidth + lineSpace;
        }
        return x;
    }
}
