/*
 * Collapses a visible list row by animating its layout height to zero over 250 ms, then drops the
 * item from the adapter's data list and notifies the adapter; rows not on screen are removed at
 * once.
 */
package com.melnodex.ui.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melnodex.opera.ui.base.BaseListAdapter;

/**
 * Animations of list rows.
 */
public class ListAnimUtils {

    private static final long DURATION = 250;

    /**
     * Removes the item at position (an index into the adapter's data): a row on screen first
     * collapses to nothing, then the item leaves the data; a row off screen goes at once.
     */
    public static void removeItem(ListView listView, final BaseListAdapter<?> adapter, final int position) {
        // Positions outside the data are ignored.
        if (position < 0 || position >= adapter.getData().size()) {
            return;
        }
        // Turns the data index into a child index: header views come first in the list, and
        // children start at the first visible position. Example: position 5, one header and first
        // visible 3 give child 3.
        int childIndex = position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
        final View row = childIndex >= 0 && childIndex < listView.getChildCount() ? listView.getChildAt(childIndex) : null;
        if (row == null) {
            remove(adapter, position);
            return;
        }
        final ViewGroup.LayoutParams params = row.getLayoutParams();
        final int startHeight = row.getHeight();
        // Counts down from the row's current pixel height to 0.
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, 0).setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            params.height = (Integer) animation.getAnimatedValue();
            // Setting the params on each frame lays the row out again at that height.
            row.setLayoutParams(params);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The recycled row gets its own height back before the list lays it out again.
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                row.setLayoutParams(params);
                // Removes the position given at the start, and only after the collapse has ended.
                remove(adapter, position);
            }
        });
        animator.start();
    }

    private static void remove(BaseListAdapter<?> adapter, int position) {
        // Checked again because the data may have shrunk during the 250 ms animation.
        if (position < adapter.getData().size()) {
            adapter.getData().remove(position);
            adapter.notifyDataSetChanged();
        }
    }
}
