/*
 * Scroll listener that pauses the shared ImageLoader while a list is dragged or flung and resumes
 * it when scrolling stops. It then forwards every event to an optional delegate listener.
 */
package com.melnodex.ui.utils;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 滑动暂停imageloader加载
 */
public class ScrollPauseListener implements OnScrollListener {

	private ImageLoader imageLoader;
	private final boolean pauseOnScroll;
	private final boolean pauseOnFling;
	private final OnScrollListener delegate;

	/**
	 * By default it pauses on both touch scroll and fling, with no delegate.
	 */
	public ScrollPauseListener() {
		this(true, true, null);
	}

	public ScrollPauseListener( OnScrollListener onScrollListener) {
		this(true, true, onScrollListener);
	}

	public ScrollPauseListener(boolean pauseOnScroll, boolean pauseOnFling) {
		this(pauseOnScroll, pauseOnFling, null);
	}

	public ScrollPauseListener(boolean pauseOnScroll, boolean pauseOnFling, OnScrollListener delegate) {
		imageLoader=ImageLoader.getInstance();
		this.pauseOnScroll = pauseOnScroll;
		this.pauseOnFling = pauseOnFling;
		this.delegate = delegate;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (imageLoader != null) {
			switch (scrollState) {
				// Resume runs on idle whatever the flags say, so loading restarts whichever state
				// paused it.
				case OnScrollListener.SCROLL_STATE_IDLE:
					imageLoader.resume();
					break;

				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					if (pauseOnScroll) {
						imageLoader.pause();
					}
					break;

				case OnScrollListener.SCROLL_STATE_FLING:
					if (pauseOnFling) {
						imageLoader.pause();
					}
					break;
			}
		}
		// The delegate runs after the pause or resume, so it sees the loader already in its new
		// state.
		if (delegate != null) {
			delegate.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (delegate != null) {
			delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
