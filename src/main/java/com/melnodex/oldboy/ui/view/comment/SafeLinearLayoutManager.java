/*
 * A LinearLayoutManager whose constructors pass straight to the superclass; its only change is
 * that onLayoutChildren runs the normal layout inside a catch.
 */
package com.melnodex.oldboy.ui.view.comment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * LinearLayoutManager for the comment lists, whose data can change under a layout pass: an
 * inconsistency found while laying out is dropped instead of ending the app; the next layout pass
 * shows the current data.
 */
public class SafeLinearLayoutManager extends LinearLayoutManager {

    public SafeLinearLayoutManager(Context context) {
        super(context);
    }

    public SafeLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Only IndexOutOfBoundsException is caught, and it is just printed; any other
            // exception from the layout still propagates.
            e.printStackTrace();
        }
    }
}
