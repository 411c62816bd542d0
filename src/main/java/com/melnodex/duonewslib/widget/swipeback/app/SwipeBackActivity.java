package com.melnodex.duonewslib.widget.swipeback.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.melnodex.duonewslib.widget.swipeback.SwipeBackLayout;
import com.melnodex.duonewslib.widget.swipeback.SwipeBackUtils;

/**
 * Activity base that wraps its content in a swipe-back layout; the helper is created in onCreate,
 * so swipe-back calls made before then will throw.
 */
public class SwipeBackActivity extends AppCompatActivity implements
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
		// The window is made translucent before the layout scrolls off and finishes
		// the activity.
		SwipeBackUtils.convertActivityToTranslucent(this);
		getSwipeBackLayout().scrollToFinishActivity();
	}

	@Override
	public View findViewById(int id) {
		// Views not found in the normal hierarchy are looked up through the helper, which is null
		// until onCreate has run.
		View v = super.findViewById(id);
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
	protected void onPause() {
		super.onPause();
		com.melnodex.duonewslib.stats.ActivityStats.onPause(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after super.onPostCreate, once the content view has been set, so the helper can
		// attach its layout to it.
		swipeBackHelper.onPostActivityCreate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.melnodex.duonewslib.stats.ActivityStats.onResume(this);
	}

}
