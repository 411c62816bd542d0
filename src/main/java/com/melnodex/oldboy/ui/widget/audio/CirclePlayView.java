/*
 * Custom view that draws a background ring, a progress arc starting at the top and a centred
 * bitmap chosen from the play, pause and error icons. The setters change progress, duration and
 * the playing and error flags, then schedule a redraw with postInvalidate; onDraw reads those
 * fields. onMeasure must run before any drawing, because it derives the stroke widths, the ring
 * radius, the icon position and the arc bounds from the measured width and the play bitmap's size.
 */
package com.melnodex.oldboy.ui.widget.audio;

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

public class CirclePlayView extends View implements AudioPlayer2 {
    private static final String TAG = CirclePlayView.class.getSimpleName();

    private Context context;

    private Paint paint;
    private RectF arcBounds;

    /**
     * Drawable ids resolved in init. The pause icon is fixed, while the play and error icons can
     * come from layout attributes.
     */
    private int playIconId;
    private int errorIconId;
    private int pauseIconId;
    /**
     * Decoded once in init. onMeasure takes its sizes from playBitmap, so it needs a non-null
     * decoded play icon.
     */
    private Bitmap playBitmap;
    private Bitmap errorBitmap;
    private Bitmap pauseBitmap;
    // 控件大小
    private int viewWidth;
    private int viewHeight;
    // 背景圆环
    private int radius;
    private int backgroundStrokeWidth;
    /**
     * These are colour resource ids, not colour values; onDraw resolves them with ContextCompat on
     * every draw.
     */
    private int normalColorId;
    // 圆弧
    private int arcStrokeWidth;
    private int progressColorId;
    // 进度
    private long progress;
    /**
     * Starts at 100, so a progress of 50 set before any setDuration draws a half arc (50 / 100 *
     * 360 = 180 degrees). reset, stop and showError set it to 0.
     */
    private long duration = 100;
    // 播放图标位置
    float bitmapX;
    float bitmapY;
    // 播放状态
    private boolean playing = true;
    private int errorColorId;
    /**
     * Set by showError; play and pause clear it, so the error ring and icon stay only until the
     * item plays again.
     */
    private boolean error = false;

    public CirclePlayView(Context context) {
        this(context, null);
    }

    public CirclePlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    @Override
    public void showLoading() {

    }

    @Override
    public void reset(){
        // Empties the arc but keeps the playing and error flags. stop, by contrast, also clears
        // playing.
        duration = 0;
        progress = 0;
        postInvalidate();
    }

    @Override
    public void showError() {
        // onDraw checks error before playing, so the error ring colour and error icon show
        // whatever the playing flag holds.
        error = true;
        duration = 0;
        progress = 0;
        postInvalidate();
    }

    @Override
    public long getProgress(){
        return progress;
    }

    /**
     * Returns null only when no context is stored. init stores the context before calling this, so
     * the null branch is not reached from init.
     */
    private Bitmap loadBitmap(int resId){
        if (context != null){
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            return bitmap;
        }else {
            return null;
        }
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        // Reads the optional circle_play_attrs attributes and falls back to the default drawables
        // and colours when one is missing. The array is recycled once all values are read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.circle_play_attrs);
        playIconId = typedArray.getResourceId(R.styleable.circle_play_attrs_cpa_e_icon, R.drawable.icon_dance_play);
        pauseIconId = R.drawable.icon_dance_pause;
        errorIconId = typedArray.getResourceId(R.styleable.circle_play_attrs_cpa_d_errorIcon, R.drawable.icon_dance_error);
        normalColorId = typedArray.getResourceId(R.styleable.circle_play_attrs_cpa_a_color, R.color.tran_theme_color);
        progressColorId = typedArray.getResourceId(R.styleable.circle_play_attrs_cpa_b_progressColor, R.color.theme_color);
        errorColorId = typedArray.getResourceId(R.styleable.circle_play_attrs_cpa_c_errorColor, R.color.circle_play_error_color);

        typedArray.recycle();

        playBitmap = loadBitmap(playIconId);
        pauseBitmap = loadBitmap(pauseIconId);
        errorBitmap = loadBitmap(errorIconId);

        arcBounds = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * EXACTLY uses the given size, AT_MOST caps the 200-pixel default at the given size, and
     * UNSPECIFIED returns 200. For example, AT_MOST 150 gives 150 and AT_MOST 300 gives 200.
     */
    public int measureSize(int measureSpec){
        int specSize = MeasureSpec.getSize(measureSpec);
        int specMode = MeasureSpec.getMode(measureSpec);

        int defaultSize = 200;

        if (specMode == MeasureSpec.EXACTLY){
            defaultSize = specSize;
        } else {
            if (specMode == MeasureSpec.AT_MOST){
                defaultSize = Math.min(specSize, defaultSize);
            }
        }
        return defaultSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs the standard measurement, then setMeasuredDimension below replaces its
        // result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = measureSize(widthMeasureSpec);
        viewHeight = measureSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);

        // For a 300 px wide view: ring stroke 300 / 30 = 10, ring radius (300 - 10) / 2 = 145, and
        // arc stroke 20. All three come from the width alone.
        backgroundStrokeWidth = viewWidth / 30;
        radius = (viewWidth - backgroundStrokeWidth) / 2;

        arcStrokeWidth = 2 * backgroundStrokeWidth;

        // The subtraction and halving are integer arithmetic, so the offset is truncated; for
        // example, (301 - 100) / 2 gives 100, not 100.5.
        bitmapX = (viewWidth - playBitmap.getWidth()) / 2;
        bitmapY = (viewHeight - playBitmap.getHeight()) / 2;

        // The arc's box is the icon's box inset by the arc stroke on each side. For a 100 px icon
        // in a 300 px view with stroke 20, it spans 120 to 180.
        arcBounds.left = viewWidth / 2 - playBitmap.getWidth()/2 + arcStrokeWidth;
        arcBounds.top = viewHeight / 2 - playBitmap.getHeight()/2 + arcStrokeWidth;
        arcBounds.right = viewWidth / 2 + playBitmap.getWidth() / 2 - arcStrokeWidth;
        arcBounds.bottom = viewHeight / 2 + playBitmap.getHeight() / 2 - arcStrokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With the default blend mode, a transparent fill leaves the canvas unchanged.
        canvas.drawColor(Color.TRANSPARENT);

        paint.setStyle(Paint.Style.STROKE);
        // 空心圆
        paint.setStrokeWidth(backgroundStrokeWidth);
        paint.setColor(ContextCompat.getColor(context, normalColorId));
        // In the error state the ring takes the error colour, and progress is forced to 0 here, so
        // the arc has no sweep even if setProgress ran after showError.
        if (error) {
            progress = 0;
            paint.setColor(ContextCompat.getColor(context, errorColorId));
        }
        canvas.drawCircle(viewWidth/2, viewHeight/2, radius, paint);
        // 圆弧
        paint.setStrokeWidth(arcStrokeWidth);
        paint.setColor(ContextCompat.getColor(context, progressColorId));
        // The sweep starts at -90 degrees (the top) and covers progress / duration of a full turn
        // clockwise; for example, 30 of 120 gives 90 degrees.
        canvas.drawArc(arcBounds, -90, (float) progress / duration * 360, false, paint);

        // 图标
        if (error) {
            canvas.drawBitmap(errorBitmap, bitmapX, bitmapY, paint);
        } else if (playing) {
            canvas.drawBitmap(playBitmap, bitmapX, bitmapY, paint);
        } else {
            canvas.drawBitmap(pauseBitmap, bitmapX, bitmapY, paint);
        }
    }

    @Override
    public void pause() {
        // Clears error, so a pause after showError brings back the normal ring and the pause
        // bitmap; progress and duration stay as they are.
        playing = false;
        error = false;
        postInvalidate();
    }

    @Override
    public void play() {
        playing = true;
        error = false;
        postInvalidate();
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void setProgress(long progress) {
        // Negative values are ignored and the last drawn progress remains. Values above duration
        // are not clamped, so the sweep can pass 360 degrees.
        if (progress >= 0){
            this.progress = progress;
            postInvalidate();
        }
    }

    @Override
    public void stop() {
        // Like reset, but it also clears playing, so the pause bitmap shows; the error flag is
        // left unchanged.
        playing = false;
        this.duration = 0;
        this.progress = 0;
        postInvalidate();
    }
}
