/*
 * Lets InnerScrollView ask a ListView whether it has room to scroll back toward its first item and
 * pass touch events on to it.
 */
package com.melnodex.ui.widget.innerscroll;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

class ListInnerScroll implements InnerScrollCallback {

	private ListView listView;

	public ListInnerScroll(ListView listView) {
		this.listView = listView;
	}

	@Override
	public boolean canScrollUp() {
		// True unless item 0 is the first visible item and its top sits exactly at the top
		// padding. An empty list with no children therefore gives false.
		if (listView == null)
			return false;

		// compare first visible item to the first item
		if (listView.getFirstVisiblePosition() != 0)
			return true;

		// check if top of first list item is visible
		if (listView.getChildAt(0) != null
				&& (listView.getChildAt(0).getTop() != listView.getPaddingTop()))
			return true;

		return false;
	}

	@Override
	public boolean isScrolledPastTop() {
		if (listView == null)
			return false;
		View child = listView.getChildAt(0);
		return (child != null && child.getTop() < 0);
	}

	@Override
	public boolean dispatchEvent(MotionEvent ev) {
		if (listView == null)
			return false;
		return listView.dispatchTouchEvent(ev);
	}
}
