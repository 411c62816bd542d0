/*
 * A SeekBar that replaces its own progress track with views drawn in its parent. The parent must
 * be a RelativeLayout, because setupFloatLine casts it. After layout, setupFloatLine inserts a
 * centred track line and a fill image behind the bar. Each setProgress then resizes the fill so it
 * grows from the centre toward the thumb's side. If the views are not ready yet, setup and the
 * update are posted to run later on the view's queue. Listeners are wrapped in a
 * ProgressListenerWrapper that receives this bar.
 */
package com.gallavia.ksing.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gallavia.ksing.R;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.log.Logger;

/**
 * 自定义 画中间线条的 SeekBar
 */
public class CenterSeekBar extends AppCompatSeekBar {


	public CenterSeekBar(Context context, @android.support.annotation.Nullable AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Logger.log("floatLineView:" + floatLineView);
		if (floatLineView == null) {
			// Setup is posted rather than run here, because it needs getWidth() and the parent's
			// layout, which may not be final at attach time.
			post(new Runnable() {
				@Override
				public void run() {
					setupFloatLine();
				}
			});
		}
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		super.setOnSeekBarChangeListener(new ProgressListenerWrapper(this, l));
	}


	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		Logger.log("CenterSeekBar.setProgress:" + progress + "---floatLineView is null?" + (floatLineView == null));
		// The fill view gets layout params only when it is added to its container, so a null check
		// on the params also covers a half-finished setup.
		if (floatLineView == null || floatLineView.getLayoutParams() == null) {
			post(new Runnable() {
				@Override
				public void run() {
					setupFloatLine();
					// The posted runnable captures the requested progress, so the fill matches the
					// value given to setProgress, not a later one.
					updateFloatLine(progress);
				}
			});
		} else {
			updateFloatLine(progress);
		}
	}


	private ImageView floatLineView;
	/**
	 * Width in pixels of both the track and the fill container, fixed at setup; it stays 0 until
	 * setupFloatLine runs.
	 */
	int lineWidth;

	public void setupFloatLine() {
		// This guard makes setup run at most once, even though both onAttachedToWindow and
		// setProgress may post it.
		if (floatLineView != null) {
			return;
		}
		// The built-in track is hidden so only the custom line and fill are drawn.
		setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));
		RelativeLayout parent = (RelativeLayout) getParent();
		Logger.log("c.getWidth:" + getWidth());
		Logger.log("CenterSeekBar.parent.getWidth:" + parent.getWidth());
		// Both the track and the fill container use the bar's width minus 32dp, converted to
		// pixels.
		lineWidth = getWidth() - DensityUtils2.dpToPx(getContext(), 32.0F);

		ImageView imageView = new ImageView(getContext());
		imageView.setImageResource(R.drawable.record_setting_line);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(lineWidth, DensityUtils2.dpToPx(getContext(), 2.0F));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Index 0 places the track at the bottom of the parent's drawing order, beneath the
		// SeekBar and its thumb.
		parent.addView(imageView, 0, params);

		RelativeLayout relativeLayout = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(lineWidth, DensityUtils2.dpToPx(getContext(), 2.0F));
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The container for the fill sits at index 1, above the track, centred with the same size
		// as the track.
		parent.addView(relativeLayout, 1, params2);

		floatLineView = new ImageView(getContext());
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		relativeLayout.addView(floatLineView, params3);
		if (getProgress() == getMax() / 2) {
			updateFloatLine(getMax() / 2);
		} else {
			updateFloatLine(getProgress());
		}
	}

	/***
	 * @param progress 滑块进度
	 */
	final void updateFloatLine(int progress) {
		if (floatLineView != null && floatLineView.getLayoutParams() != null) {
			Logger.log("CenterSeekBar.setProgress:" + progress + "--------max:" + getMax());
			// Worked example: max 100, progress 30, lineWidth 600. Then count is 20, perWidth is
			// 6.0 and width is 120 pixels.
			int count = Math.abs(getMax() / 2 - progress);
			int halfWidth = lineWidth / 2;
			float perWidth = lineWidth * 1.0f / getMax();
			int width = (int) (count * perWidth);
			Logger.log("CenterSeekBar.count" + count + "--perWidth" + perWidth + "--width" + width);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) floatLineView.getLayoutParams();

			// pos is -1 left of centre, 1 right of centre, and 0 exactly at max/2, where the fill
			// collapses to width 0.
			int pos = progress < getMax() / 2 ? -1 : progress > getMax() / 2 ? 1 : 0;
			Logger.log("CenterSeekBar.pos:" + pos);
			switch (pos) {
				case 0:
					layoutParams.width = 0;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
					}
					break;
				case -1:
					// With a right margin of half the width and alignment to the right edge, the
					// fill's right end sits at the centre, so it extends leftward by width.
					layoutParams.setMargins(0, 0, halfWidth, 0);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
					}
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					floatLineView.setImageResource(R.drawable.seekbar_style_tonging_delay_progress_left);
					layoutParams.width = width;
					break;
				case 1:
					// This mirrors the left case: a left margin of half the width plus left
					// alignment starts the fill at the centre and extends it rightward.
					layoutParams.setMargins(halfWidth, 0, 0, 0);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					}
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					floatLineView.setImageResource(R.drawable.seekbar_style_tonging_delay_progress_right);
					layoutParams.width = width;
					break;
			}
			// Setting the params again makes the view apply the new width, margins and rules.
			floatLineView.setLayoutParams(layoutParams);
		}
	}

}
