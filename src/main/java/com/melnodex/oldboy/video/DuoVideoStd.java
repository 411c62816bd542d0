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

	/**
	 * Supplies the layout that JzvdStd inflates; the ids it checks in onClick and onTouch must
	 * exist in this layout.
	 */
	@Override
	public int getLayoutId() {
		return R.layout.jz_layout_std;
	}

	@Override
	public void init(Context context) {
		super.init(context);
	}

	@Override
	public void C() {
		super.C();
		Log.i("JZVD", "startVideo");
		// The listener is optional, so every forward checks for null; without setUiListener the
		// callbacks are just dropped.
		if (uiListener != null)
			uiListener.onStartVideo();
	}

	@Override
	public void l() {
		super.l();
		Log.i("JZVD", "goto Fullscreen");
	}

	@Override
	public void autoFullscreen(float x) {
		super.autoFullscreen(x);
		Log.i("JZVD", "auto Fullscreen");
	}

	@Override
	public void m() {
		super.m();
		Log.i("JZVD", "quit Fullscreen");
	}

	@Override
	public void E() {
		super.E();
	}

	@Override
	public void F() {
		super.F();
	}

	@Override
	public void G() {
		super.G();
	}

	@Override
	public void H() {
		super.H();
	}

	@Override
	public void I() {
		super.I();
	}

	@Override
	public void J() {
		super.J();
	}

	@Override
	public void K() {
		super.K();
	}

	@Override
	public void L() {
		super.L();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int i = v.getId();
		if (i == R.id.fullscreen) {
			Log.i("JZVD", "onClick: fullscreen button");
		} else if (i == R.id.start) {
			Log.i("JZVD", "onClick: start button");
		}
	}

	@Override
	public void P() {
		super.P();
		Log.i("JZVD", "click blank");
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		super.onStopTrackingTouch(seekBar);
		Log.i("JZVD", "Seek position ");
	}

	@Override
	public void q() {
		super.q();
		Log.i("JZVD", "Auto complete");
		if (uiListener != null)
			uiListener.onAutoComplete();
	}

	@Override
	public void r() {
		super.r();
	}

	@Override
	public void s() {
		super.s();
	}

	@Override
	public void t() {
		super.t();
		if (uiListener != null)
			uiListener.onStateUpdated();
	}

	@Override
	public void u() {
		super.u();
	}

	@Override
	public void w() {
		super.w();
	}

	@Override
	public void c() {
		super.c();
		if (uiListener != null)
			uiListener.onStateChanged();
	}

	@Override
	public void b(int first, int second) {
		super.b(first, second);
	}

	@Override
	public void a(int first, int second) {
		super.a(first, second);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		super.onTouch(v, event);
		switch (v.getId()) {
			case R.id.surface_container:
				// Logging happens only when the finger lifts on the surface, so a drag is logged
				// once, not on every move.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (E) {
						Log.i("JZVD", "Touch screen seek position");
					}
					if (D) {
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
		if (uiListener != null)
			uiListener.onProgress(progress);
	}

	public void setUiListener(UiListener uiListener) {
		this.uiListener = uiListener;
	}
}
