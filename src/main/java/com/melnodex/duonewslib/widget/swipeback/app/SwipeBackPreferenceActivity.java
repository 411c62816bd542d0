package com.melnodex.duonewslib.widget.swipeback.app;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

import com.melnodex.duonewslib.widget.swipeback.SwipeBackLayout;

/**
 * Preference-screen twin of SwipeBackActivity with the same helper lifecycle, but without
 * translucency conversion or stats reporting.
 */
public class SwipeBackPreferenceActivity extends PreferenceActivity implements
		SwipeBackable {
	private SwipeBackHelper swipeBackHelper;

	/**
	 * Set whether to allow sliding right-slide return
	 */
	@Override
	public void setGestureEnabled(boolean enable) {
		getSwipeBackLayout().setEnableGesture(enable);
	}

	/**
	 * Getting the slide Return Tool Class
	 */
	@Override
	public SwipeBackLayout getSwipeBackLayout() {
		return swipeBackHelper.getSwipeBackLayout();
	}

	/**
	 * 
	 * The interface of slide return is provided for the convenience of user
	 * invocation.
	 */
	@Override
	public void scrollToFinishActivity() {
		// Unlike SwipeBackActivity, the window is not converted from translucent before scrolling
		// to finish.
		getSwipeBackLayout().scrollToFinishActivity();
	}

	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		// Falls back to the helper only after onCreate has created it; before that a missing id
		// still yields null.
		if (v == null && swipeBackHelper != null)
			return swipeBackHelper.findViewById(id);
		return v;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		swipeBackHelper = new SwipeBackHelper(this);
		swipeBackHelper.onActivityCreate();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		swipeBackHelper.onPostActivityCreate();
	}

}
