/*
 * Lets InnerScrollView treat a nested ScrollView as its inner scrollable by reading its scroll
 * offset.
 */
package com.melnodex.ui.widget.innerscroll;

import android.view.MotionEvent;
import android.widget.ScrollView;

class ScrollViewInnerScroll implements InnerScrollCallback {

	private ScrollView scrollView;

	public ScrollViewInnerScroll(ScrollView scrollview) {
		this.scrollView = scrollview;
	}

	@Override
	public boolean canScrollUp() {
		if (scrollView == null)
			return false;
		// Any offset other than 0 means the view can still scroll back up.
		return scrollView.getScrollY() != 0;
	}

	@Override
	public boolean isScrolledPastTop() {
		if (scrollView == null)
			return false;
		return scrollView.getScrollY() > 0;
	}

	@Override
	public boolean dispatchEvent(MotionEvent ev) {
		if (scrollView == null)
			return false;
		return scrollView.dispatchTouchEvent(ev);
	}
}
