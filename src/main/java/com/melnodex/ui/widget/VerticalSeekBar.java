/*
 * Shows a standard seek bar turned upright: drawing is rotated by -90 degrees, and width and
 * height are swapped when measuring and on size changes. Touch handling is done here rather than
 * in the superclass, turning the finger's Y into progress with the top as the maximum. The change
 * listener is kept in this class and called directly, and lastProgress makes onProgressChanged
 * fire only when the value differs.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 垂直方向的SeekBar
 */
public class VerticalSeekBar extends SeekBar {

	/**
	 * Kept here instead of being passed to the superclass, so only this class's touch code reports
	 * changes.
	 */
	private OnSeekBarChangeListener changeListener = null;
	private int lastProgress = 0;

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public synchronized int getMaximum() {
		return getMax();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Rotating and then shifting by the height maps the horizontal bar onto the upright view.
		canvas.rotate(-90.0F);
		canvas.translate(-getHeight(), 0.0F);
		super.onDraw(canvas);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The superclass measures with the specs swapped, and its result is swapped back to give
		// an upright size.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar takes no touches and lets them pass on.
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (this.changeListener != null) {
				this.changeListener.onStartTrackingTouch(this);
			}
			setPressed(true);
			setSelected(true);
			break;
		case MotionEvent.ACTION_MOVE:
			super.onTouchEvent(event);
			
			// The top of the bar is the maximum: max 100, height 200 and a touch at y 50 give 100
			// - 25 = 75. A touch above or below the view is clamped into 0 to max.
			int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
			if (progress < 0) {
				progress = 0;
			}
			if (progress > getMax()) {
				progress = getMax();
			}
			
			setProgress(progress);
			if (progress != this.lastProgress) {
				this.lastProgress = progress;
				if (this.changeListener != null) {
					this.changeListener.onProgressChanged(this, progress, true);
				}
			}
			
			// Repeats the swapped size handling with the current sizes after the progress change.
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			
			setPressed(true);
			setSelected(true);
			break;
		case MotionEvent.ACTION_UP:
			if (this.changeListener != null) {
				this.changeListener.onStopTrackingTouch(this);
			}
			setPressed(false);
			setSelected(false);
			break;
		case MotionEvent.ACTION_CANCEL:
			super.onTouchEvent(event);
			setPressed(false);
			setSelected(false);
			break;
		}
		// Every event is consumed while enabled, including ones not handled above.
		return true;
	}

	public synchronized void setMaximum(int max) {
		setMax(max);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.changeListener = listener;
	}

	/**
	 * Progress set from code. It is reported with fromUser false, and only when it differs from
	 * the last value.
	 */
	public synchronized void setProgressAndThumb(int progress) {
		setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		if (progress != this.lastProgress) {
			this.lastProgress = progress;
			if (this.changeListener != null) {
				this.changeListener.onProgressChanged(this, progress, false);
			}
		}
	}
}
