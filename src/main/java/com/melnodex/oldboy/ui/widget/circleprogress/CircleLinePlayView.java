/*
 * Draws a circular playback indicator: a full ring in the background or error colour, overlaid by
 * a clockwise arc from twelve o'clock sweeping progress/duration of 360 degrees, plus a centred
 * bitmap in the error state. The constructor reads colour and icon resource ids from attributes;
 * onMeasure derives stroke widths, radius, arc bounds and icon position from the measured width;
 * onDraw reads them. The AudioPlayer2 callbacks change progress, duration and the flags and
 * request a redraw through postInvalidate, which may be called off the UI thread.
 */
package com.melnodex.oldboy.ui.widget.circleprogress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ui.widget.audio.AudioPlayer2;

public class CircleLinePlayView extends View implements AudioPlayer2 {

    private static final String TAG = CircleLinePlayView.class.getSimpleName();
    private Paint paint;
    private RectF arcRect;
    private Context context;

    private int viewWidth;
    private int viewHeight;

    private int strokeWidth;
    private int radius;
    private int arcStrokeWidth;

    private int backgroundColorId;
    private int progressColorId;
    private int errorColorId;

    private int errorIconId;
    private int reservedOne, reservedTwo;

    private long progress;
    /**
     * Defaults to 100, so progress reads as a percentage until setDuration replaces it.
     */
    private long duration = 100;

    private boolean playing = true;

    private boolean error = false;

    public CircleLinePlayView(Context context) {
        this(context, null);
    }

    public CircleLinePlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleLinePlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }


    private Bitmap errorIcon;

    /**
     * Returns null when no context is stored; initAttributes stores it before calling this.
     */
    private Bitmap loadBitmap(int resId) {
        if (context != null) {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        } else {
            return null;
        }
    }

    /**
     * The colour fields keep resource ids, not colour values; onDraw resolves them on every draw.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.circle_play_attrs);
        errorIconId = a.getResourceId(R.styleable.circle_play_attrs_cpa_d_errorIcon, R.drawable.icon_dance_error);
        backgroundColorId = a.getResourceId(R.styleable.circle_play_attrs_cpa_a_color, R.color.search_bg_top);
        progressColorId = a.getResourceId(R.styleable.circle_play_attrs_cpa_b_progressColor, R.color.white);
        errorColorId = a.getResourceId(R.styleable.circle_play_attrs_cpa_c_errorColor, R.color.circle_play_error_color);
        a.recycle();

        errorIcon = loadBitmap(errorIconId);
        arcRect = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public void reset() {
        duration = 0;
        progress = 0;
        postInvalidate();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showError() {
        error = true;
        duration = 0;
        progress = 0;
        postInvalidate();
    }

    /**
     * Example: AT_MOST 500 gives 200, AT_MOST 150 gives 150, UNSPECIFIED gives 200, EXACTLY
     * returns the size unchanged.
     */
    public int measureSize(int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode != MeasureSpec.EXACTLY) {
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(size, 200);
            } else {
                result = 200;
            }
        } else {
            result = size;
        }
        return result;
    }

    @Override
    public long getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(ContextCompat.getColor(context, backgroundColorId));

        // Forcing progress to 0 leaves the arc with no sweep, so only the error-coloured ring and
        // icon show; the zero persists after play() clears the flag.
        if (error) {
            progress = 0;
            paint.setColor(ContextCompat.getColor(context, errorColorId));
        }

        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, paint);
        paint.setStrokeWidth(arcStrokeWidth);
        paint.setColor(ContextCompat.getColor(context, progressColorId));
        // -90 starts the arc at the top; progress 25 of duration 100 sweeps 90 degrees, a quarter
        // ring.
        canvas.drawArc(arcRect, -90, (((float) progress) / duration) * 360, false, paint);

        if (error) {
            canvas.drawBitmap(errorIcon, iconX, iconY, paint);
        }
    }

    float iconX, iconY;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = measureSize(widthMeasureSpec);
        viewHeight = measureSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
        // All sizes come from the width alone, so the ring assumes a square view. Width 300 gives
        // stroke 10, radius 145 and arc stroke 12; radius plus half the stroke is 150, so the
        // ring's outer edge touches the view edge.
        strokeWidth = viewWidth / 30;
        radius = (viewWidth - strokeWidth) / 2;
        arcStrokeWidth = strokeWidth + 2;

        // Integer subtraction and division happen before widening to float.
        iconX = (viewWidth - errorIcon.getWidth()) / 2;
        iconY = (viewHeight - errorIcon.getHeight()) / 2;

        // Insetting by half the stroke puts the arc's centre line on the ring's: width 300 gives
        // bounds 5 to 295.
        arcRect.left = strokeWidth / 2;
        arcRect.top = strokeWidth / 2;
        arcRect.right = viewWidth - strokeWidth / 2;
        arcRect.bottom = viewHeight -  strokeWidth / 2;
    }

    @Override
    public void pause() {
        playing = false;
        postInvalidate();
    }

    @Override
    public void play() {
        playing = true;
        // Starting play leaves the error state, so the next draw drops the icon and uses the
        // background colour.
        error = false;
        postInvalidate();
    }


    @Override
    public void setDuration(long duration) {
        // Causes no redraw; the new value shows on the next invalidating call.
        this.duration = duration;
    }

    @Override
    public void setProgress(long progress) {
        // Negative values are ignored and trigger no redraw.
        if (progress >= 0) {
            this.progress = progress;
            postInvalidate();
        }
    }

    @Override
    public void stop() {
        // Like reset, but also marks playback stopped; the error flag is left as it is.
        playing = false;
        duration = 0;
        progress = 0;
        postInvalidate();
    }
}
