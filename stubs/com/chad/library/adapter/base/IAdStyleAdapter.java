/*
 * Stand-in for com.chad.library.adapter.base.IAdStyleAdapter, the ad-slot hook of the app's
 * BaseRecyclerViewAdapterHelper copy (not served): BaseQuickAdapter asks it where ad rows go
 * (first data index, interval, offset), which layout they inflate and binds them through it.
 */
package com.chad.library.adapter.base;

public interface IAdStyleAdapter {

    /** Binds the ad row at this adapter position. */
    void convert(BaseViewHolder holder, int position);

    /** Data index (counted from adFromPosition) before which the first ad row goes. */
    int getAdFirstPosition();

    /** Data items from one ad row to the next. */
    int getAdInterval();

    /** Data index that ad slots are counted from. */
    int adFromPosition();

    int getLayoutId();

    /** Whether the ad row spans all columns of a grid. */
    boolean isFullSpan();

    /** Whether ad rows are placed at all. */
    boolean isShowAd();
}
