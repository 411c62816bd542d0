/*
 * Caches findViewById results by id in a SparseArray, so repeated lookups on the same layout skip
 * the tree search.
 */
package com.melnodex.ui.holder;

import android.util.SparseArray;
import android.view.View;

/** Finds the views of one layout by id, each looked up once. */
public class ViewFinder {

    private final View rootView;
    private final SparseArray<View> views = new SparseArray<>();

    public ViewFinder(View rootView) {
        this.rootView = rootView;
    }

    public View getRootView() {
        return rootView;
    }

    public View findView(int id) {
        View view = views.get(id);
        // An id that is not found caches null and is therefore searched for again on every call.
        if (view == null) {
            view = rootView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
