/*
 * Static helper that forwards to ListViewUtils.refreshItem to rebind one visible row in place.
 */
package com.melnodex.ui.utils;

import android.widget.Adapter;
import android.widget.ListView;

public final class AdapterUtil {

    private AdapterUtil() {
    }

    public static void refreshItem(ListView listView, Adapter adapter, int position) {
        ListViewUtils.refreshItem(listView, adapter, position);
    }
}
