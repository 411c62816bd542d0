/*
 * Draws a rounded, bordered progress bar whose fill grows from left to right, with a centred label
 * that turns white where the fill covers it. The first onMeasure calls init, which builds the
 * paints, the border rect and an offscreen bitmap sized to the measured view, and starts a thread
 * that calls postInvalidate every 20 ms until the bar is stopped or the thread is interrupted.
 * Each onDraw paints border, fill, coloured label and white clipped label in that order, reading
 * progress, the state flags and progressColor. setStop, setProgress, setFailed, reset and toggle
 * change those flags and switch progressColor between loadingColor and stopColor.
 */
package com.melnodex.oldboy.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.melnodex.oldboy.R;

public class FlikerProgressBar extends View implements Runnable {
    /**
     * Colour of border, fill and label; init, reset and setStop set it from loadingColor or
     * stopColor.
     */
    private int progressColor;
    private int loadingColor;
    private int stopColor;
    private int textSize;
    private int borderWidth;
    private int radius;

    private Paint bgPaint, pgPaint, textPaint;
    /**
     * Offscreen layer the fill is painted into. It is null until the first onMeasure, which is how
     * onMeasure, reset and onAttachedToWindow tell whether init has run.
     */
    private Bitmap pgBitmap;
    private Canvas pgCanvas;
    /**
     * Thread running run(); a new one is created on each restart, and setStop(true) and
     * onDetachedFromWindow interrupt it.
     */
    private Thread thread;

    private Rect textRect;
    private RectF bgRectf;
    BitmapShader bitmapShader;

    private int progress;

    private String progressText;
    /**
     * isStop ends the redraw loop and makes setProgress ignore input, isFinish blocks toggle, and
     * all three choose the label in getProgressText.
     */
    private boolean isStop, isFinish, isFailed;

    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    /**
     * 默认高度
     */
    private int DEFAULT_HEIGHT_DP = 35;
	private float maxProgress = 100f;

    public FlikerProgressBar(Context context) {
        this(context, null, 0);
    }

	public FlikerProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initAttrs(attrs);
    }

    public FlikerProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }

    /**
     * Truncates, so at density 2.75 the 35 dp default becomes 96 px.
     */
    private int dp2px(int dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    private void drawBackGround(Canvas canvas) {
        bgPaint.setColor(progressColor);

        canvas.drawRoundRect(bgRectf, radius, radius, bgPaint);
    }

    /**
     * Relies on progressText and textRect filled by drawProgressText earlier in the same onDraw.
     * With width 300, text width 100 and progress 50, x is 100 and dw is 150, so only the left
     * half of the text turns white; the 1.1 factor lets the clip run a little past the text's end.
     */
    private void drawColorProgressText(Canvas canvas) {
        textPaint.setColor(Color.WHITE);

        int textWidth = textRect.width();
        int textHeight = textRect.height();

        // The subtraction and halving are integer operations before widening to float, so an odd
        // remainder is dropped.
        float x = (getMeasuredWidth() - textWidth) / 2;
        float y = (getMeasuredHeight() + textHeight) / 2;
        float dw = (progress / maxProgress) * getMeasuredWidth();
        if (dw > x) {
            canvas.save();
            canvas.clipRect(x, 0, Math.min(dw, x + 1.1f * textWidth), getMeasuredHeight());
            canvas.drawText(progressText, x, y, textPaint);
            canvas.restore();
        }
    }

    /**
     * Fills the left part of pgBitmap with progressColor, then draws the border rect with that
     * bitmap as its shader, so the fill takes the rounded shape. At progress 40 on a 500 px wide
     * view the fill ends at 200 px.
     */
    private void drawProgress(Canvas canvas) {
        pgPaint.setColor(progressColor);

        float width = (progress / maxProgress) * getMeasuredWidth();
        pgCanvas.save();
        pgCanvas.clipRect(0, 0, width, getMeasuredHeight());
        pgCanvas.drawColor(progressColor);
        pgCanvas.restore();
        if (!isStop) {
            pgPaint.setXfermode(xfermode);
            pgPaint.setXfermode(null);
        }
        bitmapShader = new BitmapShader(pgBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        pgPaint.setShader(bitmapShader);
        canvas.drawRoundRect(bgRectf, radius, radius, pgPaint);
    }

    /**
     * Measures the current label into textRect and draws it centred in progressColor; the white
     * overlay drawn next reuses both.
     */
    private void drawProgressText(Canvas canvas) {
        textPaint.setColor(progressColor);

        this.progressText = getProgressText();
        textPaint.getTextBounds(progressText, 0, this.progressText.length(), textRect);

        int textWidth = textRect.width();
        int textHeight = textRect.height();

        float x = (getMeasuredWidth() - textWidth) / 2;
        // Adding the text height centres the text vertically: on a 100 px tall view with 30 px
        // high text, the baseline y is 65.
        float y = (getMeasuredHeight() + textHeight) / 2;
        canvas.drawText(progressText, x, y, textPaint);
    }

    /**
     * Checked in order finished, failed, stopped, then the loading percent, so a bar that is both
     * failed and stopped shows the failure text.
     */
    private String getProgressText() {
        if (isFinish) {
            return "开始演唱";
        } else if (isFailed) {
        	return "下载失败，点击重试";
        } else  if (isStop) {
            return "继续";
        } else {
            return "伴奏下载中" + progress + "%";
        }
    }

    /**
     * Runs from onMeasure after setMeasuredDimension, because the border rect and the bitmap take
     * their size from the measured width and height.
     */
    private void init() {
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(borderWidth);

        pgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pgPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);

        textRect = new Rect();
        // Inset by borderWidth on every side so the stroke stays inside the view.
        bgRectf = new RectF(borderWidth, borderWidth, getMeasuredWidth() - borderWidth, getMeasuredHeight()
                - borderWidth);

        if (isStop) {
            progressColor = stopColor;
        } else {
            progressColor = loadingColor;
        }
        initPgBimap();
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FlikerProgressBar);
        try {
            // 按 FlikerProgressBar 样式属性的下标读取
            textSize = (int) typedArray.getDimension(R.styleable.FlikerProgressBar_fpb_textSize, 12f);
            loadingColor = typedArray.getColor(R.styleable.FlikerProgressBar_fpb_loadingColor,
                    Color.parseColor("#40c4ff"));
            stopColor = typedArray.getColor(R.styleable.FlikerProgressBar_fpb_stopColor, Color.parseColor("#ff9800"));
            radius = (int) typedArray.getDimension(R.styleable.FlikerProgressBar_fpb_radius, 0f);
            borderWidth = (int) typedArray.getDimension(R.styleable.FlikerProgressBar_fpb_borderWidth, 1f);
        } finally {
            typedArray.recycle();
        }

    }

    private void initPgBimap() {
        // createBitmap throws if either size is not positive, so this needs a measured size larger
        // than the border.
        pgBitmap = Bitmap.createBitmap(getMeasuredWidth() - borderWidth, getMeasuredHeight() - borderWidth,
                Bitmap.Config.ARGB_8888);
        pgCanvas = new Canvas(pgBitmap);

        thread = new Thread(this);
        thread.start();
    }

    public void finishLoad() {
        isFinish = true;
        setStop(true);
    }

    public float getProgress() {
        return progress;
    }

    public boolean isFailed() {
        return isFailed;
    }

    public boolean isFinish() {
        return isFinish;
    }

    public boolean isStop() {
        return isStop;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackGround(canvas);
        drawProgress(canvas);
        drawProgressText(canvas);
        drawColorProgressText(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.AT_MOST:
                height = dp2px(DEFAULT_HEIGHT_DP);
                break;
            case MeasureSpec.EXACTLY:
			case MeasureSpec.UNSPECIFIED:
                break;
            default:
                height = 0;
                break;
        }
        setMeasuredDimension(width, height);

        // pgBitmap serves as the initialised flag, so init runs on the first measure only.
        if (pgBitmap == null) {
            init();
        }
    }

    public void reset() {
        setStop(true);
        progress = 0;
        isFinish = false;
        isStop = false;
        isFailed = false;
        progressColor = loadingColor;
        progressText = "";
        // Before the first measure, onMeasure creates the bitmap and starts the thread.
        if (pgBitmap != null) {
            initPgBimap();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isStop && pgBitmap != null) {
            if (thread != null) {
                thread.interrupt();
            }
            thread = new Thread(this);
            thread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (thread != null) {
            thread.interrupt();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void run() {
        try {
            while (!isStop && !thread.isInterrupted()) {
                postInvalidate();
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Clearing the failure also clears progress and flags through reset; setting it only changes
	 * the label.
	 */
	public void setFailed(boolean isFailed) {
		this.isFailed = isFailed;
		if (!isFailed) {
            reset();
		}
        postInvalidate();
	}

	/**
	 * Ignored while stopped. A value of 100 or more is stored as 100 and calls finishLoad, which
	 * marks the bar finished and stops it. Uses invalidate, so call it on the UI thread.
	 */
	public void setProgress(int progress) {
        if (!isStop) {
            if (progress < maxProgress) {
                this.progress = progress;
			} else {
                this.progress = (int) maxProgress;
                finishLoad();
            }
            invalidate();
        }
    }

    /**
     * Stopping switches to stopColor and interrupts the thread; resuming switches to loadingColor
     * and starts a new thread.
     */
    public void setStop(boolean isStop) {
        this.isStop = isStop;
        if (isStop) {
            progressColor = stopColor;
            if (thread != null) {
                thread.interrupt();
            }
        } else {
            progressColor = loadingColor;
            thread = new Thread(this);
            thread.start();
        }
        invalidate();
    }

    /**
     * Does nothing once finished, so a finished bar only comes back through reset.
     */
    public void toggle() {
        if (!isFinish) {
            if (isStop) {
                setStop(false);
            } else {
                setStop(true);
            }
        }
    }

}
