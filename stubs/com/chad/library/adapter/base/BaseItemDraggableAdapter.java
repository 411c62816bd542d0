/*
 * Stand-in for com.chad.library.adapter.base.BaseItemDraggableAdapter (BaseRecyclerViewAdapterHelper
 * 2.x, not served): a BaseQuickAdapter whose items can be reordered by an ItemTouchHelper driven
 * by ItemDragAndSwipeCallback; a drag moves the item in getData() and in the list.
 */
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.Collections;
import java.util.List;

public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    protected ItemTouchHelper mItemTouchHelper;
    protected boolean itemDragEnabled = false;

    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public BaseItemDraggableAdapter(List<T> data) {
        super(data);
    }

    /**
     * Only stores the helper. The library's adapter also starts a drag when the row, or its toggle
     * view, is long-pressed, and this stub never does.
     */
    public void enableDragItem(ItemTouchHelper itemTouchHelper) {
        itemDragEnabled = true;
        mItemTouchHelper = itemTouchHelper;
    }

    public void disableDragItem() {
        itemDragEnabled = false;
        mItemTouchHelper = null;
    }

    public boolean isItemDraggable() {
        return itemDragEnabled;
    }

    /** Data index of the holder's row, or -1 for a row that holds no item. */
    public int getViewHolderPosition(RecyclerView.ViewHolder viewHolder) {
        return getDataPositionOfRow(viewHolder.getAdapterPosition());
    }

    /**
     * Empty in this stub. The library passes drag start, moving and end on to the
     * OnItemDragListener set with setOnItemDragListener.
     */
    public void onItemDragStart(RecyclerView.ViewHolder viewHolder) {
    }

    public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = getViewHolderPosition(source);
        int to = getViewHolderPosition(target);
        if (from < 0 || to < 0 || from >= mData.size() || to >= mData.size()) {
            return;
        }
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(mData, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(mData, i, i - 1);
            }
        }
        notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
    }

    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder) {
    }
}
