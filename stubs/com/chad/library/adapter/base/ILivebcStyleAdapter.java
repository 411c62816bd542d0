/*
 * Stand-in for com.chad.library.adapter.base.ILivebcStyleAdapter, the live-room slot hook of the
 * app's BaseRecyclerViewAdapterHelper copy (not served): BaseQuickAdapter places live-room rows
 * from its first position and interval and binds them through it.
 */
package com.chad.library.adapter.base;

public interface ILivebcStyleAdapter {

    /**
     * Binds a live-room row; position is the 1-based number of that row among the live-room rows.
     * Returns whether the row shows a room.
     */
    boolean convert(BaseViewHolder holder, int position);

    int getLayoutId();

    /** Whether live-room rows are placed at all. */
    boolean isShowLivebc();

    /** Data items from one live-room row to the next. */
    int getLivbcInterval();

    /** Data index before which the first live-room row goes. */
    int getLivebcFirstPosition();
}
