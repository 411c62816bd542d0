/*
 * Adds bottom spacing to list items through RecyclerView's item-offset hook, deciding for each
 * item from its adapter position and the adapter's item count.
 */
package com.melnodex.oldboy.ui.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a gap of the given pixels below every item of a list but the last.
 */
public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public ItemSpaceDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view being removed reports NO_POSITION (-1), fails the position >= 0 test and gets no
        // gap. The last item, at count - 1, gets none either, so no space follows the list.
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        outRect.set(0, 0, 0, position >= 0 && position < count - 1 ? space : 0);
    }
}
