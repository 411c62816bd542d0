/*
 * Wraps the cn.jzvd JzvdStd player with a fixed layout. It logs fullscreen, click, seek and touch
 * events under the tag JZVD and forwards selected playback callbacks to an optional UiListener.
 * Each override calls the superclass first, so the library finishes its own state change and UI
 * update before anything is logged or the listener is told. The listener receives start, prepared,
 * playing, progress and auto-complete events. When the listener is null, those calls are skipped.
 */
package com.melnodex.oldboy.video;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import cn.jzvd.JzvdStd;

import com.melnodex.oldboy.R;

/**
 * 普通版
 */
public class DuoVideoStd extends JzvdStd {
	// Receives playback callbacks forwarded from the player
	private UiListener uiListener;

	public DuoVideoStd(Context context) {
		super(context);
	}

	public DuoVideoStd(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getLayoutId() {
		return R.layout.jz_layout_std;
	}

	@Override
	public void init(Context context) {
		super.init(context);
	}

	@Override
	public void startVideo() {
		super.startVideo();
		Log.i("JZVD", "startVideo");
		if (uiListener != null)
			uiListener.onStartVideo();
	}

	/** Sets the video up and starts it at once. */
	public void setUpAutoPlay(String url, String title) {
		// setUp must run before startVideo so the player has the url and title to load. startVideo
		// then notifies uiListener.onStartVideo during this same call.
		setUp(url, title);
		startVideo();
	}

	@Override
	public void gotoScreenFullscreen() {
		super.gotoScreenFullscreen();
		Log.i("JZVD", "goto Fullscreen");
	}

	@Override
	public void autoFullscreen(float x) {
		super.autoFullscreen(x);
		Log.i("JZVD", "auto Fullscreen");
	}

	@Override
	public void gotoScreenNormal() {
		super.gotoScreenNormal();
		Log.i("JZVD", "quit Fullscreen");
	}

	@Override
	public void changeUiToNormal() {
		super.changeUiToNormal();
	}

	@Override
	public void changeUiToPreparing() {
		super.changeUiToPreparing();
	}

	@Override
	public void changeUiToPlayingShow() {
		super.changeUiToPlayingShow();
	}

	@Override
	public void changeUiToPlayingClear() {
		super.changeUiToPlayingClear();
	}

	@Override
	public void changeUiToPauseShow() {
		super.changeUiToPauseShow();
	}

	@Override
	public void changeUiToPauseClear() {
		super.changeUiToPauseClear();
	}

	@Override
	public void changeUiToComplete() {
		super.changeUiToComplete();
	}

	@Override
	public void changeUiToError() {
		super.changeUiToError();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The superclass has already handled the click, so these branches only log. Clicks on
		// other view ids pass through without logging.
		int i = v.getId();
		if (i == R.id.fullscreen) {
			Log.i("JZVD", "onClick: fullscreen button");
		} else if (i == R.id.start) {
			Log.i("JZVD", "onClick: start button");
		}
	}

	@Override
	public void onClickUiToggle() {
		super.onClickUiToggle();
		Log.i("JZVD", "click blank");
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		super.onStopTrackingTouch(seekBar);
		Log.i("JZVD", "Seek position ");
	}

	@Override
	public void onStateAutoComplete() {
		super.onStateAutoComplete();
		Log.i("JZVD", "Auto complete");
		if (uiListener != null)
			uiListener.onAutoComplete();
	}

	@Override
	public void onStateNormal() {
		super.onStateNormal();
	}

	@Override
	public void onStatePreparing() {
		super.onStatePreparing();
	}

	@Override
	public void onStatePlaying() {
		super.onStatePlaying();
		// Entering the playing state triggers onStateUpdated, while onPrepared below triggers
		// onStateChanged, so the listener method names do not match the events that call them.
		if (uiListener != null)
			uiListener.onStateUpdated();
	}

	@Override
	public void onStatePause() {
		super.onStatePause();
	}

	@Override
	public void onStateError() {
		super.onStateError();
	}

	@Override
	public void onPrepared() {
		super.onPrepared();
		if (uiListener != null)
			uiListener.onStateChanged();
	}

	@Override
	public void onInfo(int first, int second) {
		super.onInfo(first, second);
	}

	@Override
	public void onError(int first, int second) {
		super.onError(first, second);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The result of super.onTouch is discarded and this method always returns false. The
		// inherited mChangePosition and mChangeVolume flags are read only on ACTION_UP, after the
		// superclass has processed that event.
		super.onTouch(v, event);
		switch (v.getId()) {
			case R.id.surface_container:
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (mChangePosition) {
						Log.i("JZVD", "Touch screen seek position");
					}
					if (mChangeVolume) {
						Log.i("JZVD", "Touch screen change volume");
					}
				}
				break;
		}
		return false;
	}

	@Override
	public void onProgress(int progress, long position, long duration) {
		super.onProgress(progress, position, duration);
		// Only progress reaches the listener; position and duration are not forwarded.
		if (uiListener != null)
			uiListener.onProgress(progress);
	}

	/**
	 * Every callback checks this field for null, so passing null stops all forwarding.
	 */
	public void setUiListener(UiListener uiListener) {
		this.uiListener = uiListener;
	}
}
