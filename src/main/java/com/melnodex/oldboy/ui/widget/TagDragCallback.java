/*
 * Connects an ItemTouchHelper to an adapter so grid cells can be reordered by dragging. The helper
 * calls this callback, and the callback passes the drag's start, each move and its end on to the
 * adapter. The adapter's default move handler shifts the item through its list one swap at a time
 * and reports a single move to the RecyclerView.
 */
package com.melnodex.oldboy.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.Collections;
import java.util.List;

/**
 * ItemTouchHelper callback that lets the cells of a DragBaseAdapter grid be dragged in any
 * direction to reorder them, and tells the adapter when a drag starts, moves and ends. Swiping
 * is off.
 */
public class TagDragCallback extends ItemTouchHelper.Callback {

    private final DragBaseAdapter<?, ?> adapter;

    public TagDragCallback(DragBaseAdapter<?, ?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // All four directions are allowed, because a grid cell can move sideways as well as up and
        // down.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // The swipe flags are 0, so no swipe is ever started.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        adapter.onItemDragMoving(source, target);
        // Returning true tells the helper the item now sits at the target's position.
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // When a drag ends, this is called with a null holder and the idle state, so only a real
        // drag start reaches the adapter.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            adapter.onItemDragStart(viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The helper's own reset runs first, then the adapter hears the drag is over.
        super.clearView(recyclerView, viewHolder);
        adapter.onItemDragEnd(viewHolder);
    }

    /**
     * An adapter over a list whose items change places as they are dragged.
     */
    public abstract static class DragBaseAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

        /**
         * The caller's list is kept by reference, so the swaps below reorder that same list.
         */
        protected List<T> dataList;

        public DragBaseAdapter(List<T> dataList) {
            this.dataList = dataList;
        }

        public void onItemDragStart(RecyclerView.ViewHolder holder) {
        }

        /**
         * Moves the dragged item to the target's place, one swap at a time.
         */
        public void onItemDragMoving(RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
            int from = holder.getAdapterPosition();
            int to = target.getAdapterPosition();
            // A holder that is not bound or is waiting for layout reports -1, and the move is
            // skipped.
            if (from < 0 || to < 0 || from >= dataList.size() || to >= dataList.size()) {
                return;
            }
            // From 1 to 4 the swaps are (1,2), (2,3) and (3,4). The dragged item ends at 4 and
            // items 2 to 4 each move up one, which matches what notifyItemMoved(1, 4) animates.
            if (from < to) {
                for (int i = from; i < to; i++) {
                    Collections.swap(dataList, i, i + 1);
                }
            } else {
                for (int i = from; i > to; i--) {
                    Collections.swap(dataList, i, i - 1);
                }
            }
            notifyItemMoved(from, to);
        }

        public void onItemDragEnd(RecyclerView.ViewHolder holder) {
        }
    }
}
