/*
 * Extends the pull-to-refresh list with a footer that asks for more rows. A load starts when
 * scrolling reaches the last row or when the footer button is tapped. isLoading keeps a load from
 * starting twice; the caller clears it with finishLoadMore or setHasMore, and setHasMore also
 * decides whether the button shows. Several public methods are plain aliases for finishRefresh,
 * finishLoadMore and setHasMore.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.melnodex.lib.R;

public class PullAndLoadListView extends LatestListView {
	/**
	 * Footer states passed to setFooterState.
	 */
	public static int LIST_STATE_MORE = 1;// 点击加载更多
	public static int LIST_STATE_LOADING = 2;// 加载中
	public static int LIST_STATE_NO_MORE = 3;// 全部加载完毕

	/**
	 * True from the moment a load is requested until finishLoadMore or setHasMore clears it.
	 */
	private boolean isLoading = false;
	/**
	 * Starts false, so no automatic load happens until setHasMore(true) is called.
	 */
	private boolean hasMore = false;

	private View footerView;
	private ImageView loadButton;
	private OnLoadMoreListener loadMoreListener;

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public PullAndLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter(context, attrs);
	}

	public PullAndLoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		initFooter(context, attrs);
	}

	public PullAndLoadListView(Context context) {
		super(context);
		initFooter(context, null);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// Calling super keeps the first-row tracking for pull-to-refresh and the external scroll
		// listener working.
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (loadMoreListener != null) {
			// True when the last row, counting header and footer rows, is on screen: first 10,
			// visible 5 and total 15 give 15 >= 15.
			boolean reachBottom = firstVisibleItem + visibleItemCount >= totalItemCount;

			// An automatic load needs a listener, no load in progress and more data. The flag is
			// set before notifying, so scroll callbacks during the listener do not load again.
			if (!isLoading && reachBottom && hasMore) {
				setFooterState(LIST_STATE_LOADING);
				isLoading = true;
				notifyLoadMore();
			}
		}
	}

	protected View createFooterView(Context context, int listMoreData) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        footerView = inflater.inflate(R.layout.list_more_data, this, false);
		loadButton = (ImageView) footerView.findViewById(R.id.bt_load);

		loadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap does not check hasMore, but the button is hidden in the no-more state.
				if (!isLoading) {
					isLoading = true;
					notifyLoadMore();
				}
			}
		});
		return footerView;

	}

	public void initFooter(Context context, AttributeSet attrs) {
		int footerStyle = R.layout.list_more_data;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.PullAndLoadListView);
			footerStyle = a.getResourceId(com.melnodex.lib.R.styleable.DuoImageView_statusimage,
					footerStyle);
			a.recycle();
		}
		footerView = createFooterView(context, footerStyle);
		addFooterView(footerView);
		// A new list shows the footer without the button until setHasMore(true) is called.
		setFooterState(LIST_STATE_NO_MORE);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	/**
	 * Loading and more look the same. Only no-more hides the button, and the footer stays visible
	 * in every state.
	 */
	protected void setFooterState(int listState) {
		if (listState == LIST_STATE_LOADING) {
			footerView.setVisibility(View.VISIBLE);
			loadButton.setVisibility(View.VISIBLE);
		} else if (listState == LIST_STATE_MORE) {
			footerView.setVisibility(View.VISIBLE);
			loadButton.setVisibility(View.VISIBLE);
		} else if (listState == LIST_STATE_NO_MORE) {
			this.footerView.setVisibility(View.VISIBLE);
			loadButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears the in-progress flag so the next bottom reach or tap can load again; hasMore is left
	 * as it is.
	 */
	public void finishLoadMore() {
		isLoading = false;
		this.footerView.setVisibility(View.VISIBLE);
	}

	public void notifyLoadMore() {
		if (loadMoreListener != null) {
			loadMoreListener.onLoadMore();
		}
	}

	/** Rows are set apart by a transparent gap of spacePx pixels. */
	public void setDividerSpace(Context context, int spacePx) {
		setDivider(new ColorDrawable(Color.TRANSPARENT));
		setDividerHeight(spacePx);
	}

	public void setLoadMoreEnabled(boolean hasMore) {
		setHasMore(hasMore);
	}

	public void setCanLoadMore(boolean hasMore) {
		setHasMore(hasMore);
	}

	public void onRefreshComplete(boolean finish) {
		finishRefresh(finish);
	}

	public void refreshComplete(boolean finish) {
		finishRefresh(finish);
	}

	public void onLoadMoreComplete() {
		finishLoadMore();
	}

	public void loadMoreFailed() {
		finishLoadMore();
	}

	public void onLoadMoreFailed() {
		finishLoadMore();
	}

	/**
	 * Also clears isLoading, so calling it after a load ends that load as well.
	 */
	public void setHasMore(boolean hasMore) {
		isLoading = false;
		this.hasMore = hasMore;
		setFooterState(hasMore ? LIST_STATE_MORE : LIST_STATE_NO_MORE);
	}
}
