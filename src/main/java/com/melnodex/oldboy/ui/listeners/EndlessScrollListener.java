/*
 * Pages a RecyclerView: on each scroll it reads the child count, the item count and the first
 * visible position, and calls onLoadMore once the end is near. A loading flag then blocks more
 * calls until the item count grows past the count recorded at the last load, so each page is
 * requested once.
 */
package com.melnodex.oldboy.ui.listeners;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int visibleItemCount, totalItemCount, firstVisibleItem;
    private RecyclerView.LayoutManager layoutManager;

    public EndlessScrollListener(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Clears all counters and leaves loading false, so the next scroll that reaches the end calls
     * onLoadMore without waiting for the item count to grow.
     */
    public void reset(boolean refreshing) {
        previousTotal = 0;
        visibleItemCount = totalItemCount = firstVisibleItem = 0;
        loading = false;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        if (layoutManager instanceof LinearLayoutManager) {
            firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof GridLayoutManager) {
            firstVisibleItem = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] results = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            if (results.length > 0) {
                firstVisibleItem = results[0];
            } else {
                firstVisibleItem = RecyclerView.NO_POSITION;
            }
        }
        // While a load is pending, only a larger item count ends the wait; if the load adds no
        // items, loading stays true and no further call is made.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Fires when the items not on screen are no more than the first visible position, e.g. 20
        // items, 5 on screen and first visible 15 gives 20 - 5 = 15 <= 15.
        if (!loading && (totalItemCount - visibleItemCount) <= firstVisibleItem) {
            onLoadMore();
            loading = true;
        }
    }

    public abstract void onLoadMore();
}
