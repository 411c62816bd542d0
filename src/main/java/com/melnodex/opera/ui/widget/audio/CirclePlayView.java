/*
 * Draws a circular play control: a thin ring, an inner progress arc swept clockwise from the top,
 * and a play, pause or error icon centred over it. Colours and icons come from the
 * circle_play_attrs styleable at construction, and the bitmaps are decoded once. onMeasure derives
 * the stroke width, ring radius, arc bounds and icon offsets from the measured size and the play
 * icon's size. onDraw reads these together with the playing, error, progress and duration fields,
 * which the PlayStateView methods set before asking for a redraw with postInvalidate.
 */
package com.melnodex.opera.ui.widget.audio;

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

import com.melnodex.opera.R;

public class CirclePlayView extends View implements PlayStateView {
    private static final String TAG = CirclePlayView.class.getSimpleName();
    private Context context;
    private Paint paint;
    private int viewWidth;
    private int viewHeight;

    /**
     * These hold colour resource ids, not colour values; onDraw resolves them with
     * ContextCompat.getColor on every draw.
     */
    private int themeColor;
    private int tranThemeColor;
    private int errorColor;
    private int strokeWidth;
    private int radius;

    private int arcInset;  //圆弧内嵌距离
    private RectF rect;

    private int playIconId;
    private int pauseIconId;
    private int errorIconId;

    private Bitmap playBitmap;
    private Bitmap pauseBitmap;
    private Bitmap errorBitmap;

    /**
     * All three icons are drawn at this point, which is computed from the play icon alone, so the
     * others are centred only if they share its size.
     */
    float offsetX;
    float offsetY;

    /**
     * The arc sweep is progress as a fraction of duration; playing starts true, so the play icon
     * shows before any state call.
     */
    private long duration = 100L;
    private long progress;
    private boolean playing = true;
    /**
     * Set by showError; showPlay and showPause clear it, so a retried item shows its progress
     * again.
     */
    private boolean error = false;


    public CirclePlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    public CirclePlayView(Context context) {
        this(context, null);
    }

    public CirclePlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // This must be set before the loadBitmap calls below, which return null while context is
        // null.
        this.context = context;
        //通过自定义属性来给成员变量赋值
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.circle_play_attrs);
        // circle_play_attrs holds five entries: 0 color, 1 progressColor, 2 errorColor,
        // 3 errorIcon, 4 icon. The icon is the play icon; the pause icon has no attribute.
        playIconId = typedArray.getResourceId(4, R.drawable.ic_dance_play);
        pauseIconId = R.drawable.ic_dance_pause;
        errorIconId = typedArray.getResourceId(3, R.drawable.ic_dance_error);
        tranThemeColor = typedArray.getResourceId(0, R.color.tran_theme_color);
        themeColor = typedArray.getResourceId(1, R.color.theme_color);
        errorColor = typedArray.getResourceId(2, R.color.circle_play_error_color);
        typedArray.recycle();

        //加载Bitmap资源
        playBitmap = loadBitmap(playIconId);
        pauseBitmap = loadBitmap(pauseIconId);
        errorBitmap = loadBitmap(errorIconId);

        rect = new RectF();

        //创建画笔
        paint = new Paint();
        //抗锯齿
        paint.setAntiAlias(true);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = measureSize(widthMeasureSpec);
        viewHeight = measureSize(heightMeasureSpec);
        // For an exact 300 px square and a 120 px play icon: strokeWidth 10, radius 145 so the
        // ring's outer edge meets the view edge, arcInset 20, offsets 90 and an arc box from 110
        // to 190 on each axis.
        strokeWidth = viewWidth / 30;
        radius = (viewWidth - strokeWidth) / 2;
        arcInset = strokeWidth * 2;

        // The subtraction and halving are done in int arithmetic, so an odd difference rounds down
        // before becoming a float.
        offsetX = (viewWidth - playBitmap.getWidth()) / 2;  //向右移动位置
        offsetY = (viewHeight - playBitmap.getHeight()) / 2; //向下移动位置

        // The arc box is the icon's square shrunk by arcInset on each side, so the arc, stroked at
        // width arcInset, stays inside the icon area.
        rect.left = (float) (viewWidth / 2 - playBitmap.getWidth() / 2 + arcInset); // 左上角x
        rect.top = (float) (viewHeight / 2 - playBitmap.getHeight() / 2 + arcInset); // 左上角y
        rect.right = (float) (viewWidth / 2 + playBitmap.getWidth() / 2 - arcInset);// 右下角x
        rect.bottom = (float) (viewHeight / 2 + playBitmap.getHeight() / 2 - arcInset);// 右下角y
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //去除背景色
        canvas.drawColor(Color.TRANSPARENT);

        paint.setStyle(Paint.Style.STROKE);   //空心
        //线宽为圆圈的1/30
        paint.setStrokeWidth(strokeWidth);
        //绘制辅助圆圈的画笔颜色
        paint.setColor(ContextCompat.getColor(context, tranThemeColor));

        // In the error state the ring takes the error colour and progress is forced to 0, so the
        // arc below has no sweep.
        if (error) {
            progress = 0;
            paint.setColor(ContextCompat.getColor(context, errorColor));
        }
        //画出进度就背景圆圈
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, paint);

        paint.setStrokeWidth(arcInset);
        paint.setColor(ContextCompat.getColor(context, themeColor));
        // For example, progress 30 of duration 120 gives 90 degrees; starting at -90, the arc runs
        // from twelve to three o'clock.
        float sweepAngle = 360 * ((float) progress / duration);
        //绘制进度圆弧
        canvas.drawArc(rect, -90, sweepAngle, false, paint);

        // Error outranks the play and pause choice, and showStop leaves error unchanged, so the
        // error icon remains after a stop.
        if (error) {
            //显示错误图标
            canvas.drawBitmap(errorBitmap, offsetX, offsetY, paint);
        } else if (playing) {
            //按钮图标
            canvas.drawBitmap(playBitmap, offsetX, offsetY, paint);
        } else {
            //按钮图标
            canvas.drawBitmap(pauseBitmap, offsetX, offsetY, paint);
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showPlay() {
        playing = true;
        error = false;
        postInvalidate();
    }

    @Override
    public void showPause() {
        playing = false;
        error = false;
        postInvalidate();
    }

    /**
     * This clears playing, so the pause icon is drawn unless error is set.
     */
    @Override
    public void showStop() {
        playing = false;
        duration = 0;
        progress = 0;
        postInvalidate();
    }

    @Override
    public void showError() {
        error = true;
        duration = 0;
        progress = 0;
        postInvalidate();
    }

    @Override
    public void setProgress(long progress) {
        // Negative values are ignored and leave the previous arc in place.
        if (progress >= 0) {
            this.progress = progress;
            postInvalidate();
        }
    }

    @Override
    public void setDuration(long duration) {
        // No redraw is requested here; the new duration takes effect at the next draw, such as the
        // one setProgress triggers.
        this.duration = duration;
    }

    @Override
    public void reset() {
        duration = 0;
        progress = 0;
        postInvalidate();
    }

    private Bitmap loadBitmap(int resId) {
        if (context != null) {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        } else {
            return null;
        }
    }

    /**
     * EXACTLY 300 gives 300; AT_MOST 150 gives 150 and AT_MOST 400 gives 200; UNSPECIFIED gives
     * 200.
     */
    public int measureSize(int measureSpec) {
        int result;
        int size = MeasureSpec.getSize(measureSpec);
        int mode = MeasureSpec.getMode(measureSpec);
        if (mode != MeasureSpec.EXACTLY) {
            int DEFAULT_SIZE = 200;
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(size, DEFAULT_SIZE);
            } else {
                result = DEFAULT_SIZE;
            }
        } else {
            result = size;
        }
        return result;
    }
}
