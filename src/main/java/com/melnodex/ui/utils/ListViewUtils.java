/*
 * Finds the on-screen child for an adapter position, counting header views, and hands it back to
 * the adapter's getView as the view to reuse; updateItem is the same call under another name.
 */
package com.melnodex.ui.utils;

import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

/** Rebinds one row of a list in place, without notifyDataSetChanged. */
public final class ListViewUtils {

    private ListViewUtils() {
    }

    /** position is an adapter index; a row that is not on screen is left alone. */
    public static void refreshItem(ListView listView, Adapter adapter, int position) {
        if (listView == null || adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        // Headers shift the list position. Example: adapter position 2 with one header and first
        // visible 1 gives list position 3 and child index 2.
        int listPosition = position + listView.getHeaderViewsCount();
        int first = listView.getFirstVisiblePosition();
        // Rows outside the visible range have no child view, so they are left to bind normally
        // when scrolled in.
        if (listPosition < first || listPosition > listView.getLastVisiblePosition()) {
            return;
        }
        View child = listView.getChildAt(listPosition - first);
        if (child != null) {
            // The returned view is ignored, so this relies on the adapter filling the given child
            // rather than inflating a new one.
            adapter.getView(position, child, listView);
        }
    }

    public static void updateItem(ListView listView, Adapter adapter, int position) {
        refreshItem(listView, adapter, position);
    }
}
