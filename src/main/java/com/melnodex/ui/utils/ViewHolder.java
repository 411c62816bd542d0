/*
 * Row-view holder that caches findViewById results by id under one root view. The root is either
 * given or inflated from a layout without being attached to a parent.
 */
package com.melnodex.ui.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewHolder {

    private SparseArray<View> views;
    private View root;

    public ViewHolder(View v) {
        views = new SparseArray<View>();
        root = v;
    }

    public ViewHolder(Context ctx, int layoutId) {
        this(ctx, null, layoutId);
    }

    public ViewHolder(Context ctx, ViewGroup parent, int layoutId) {
        this(LayoutInflater.from(ctx).inflate(layoutId, parent, false));
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View v = views.get(viewId);
        if (v == null) {

            // Only hits are cached, so a missing id is searched again on every call; the unchecked
            // cast fails at the caller if the type is wrong.
            v = root.findViewById(viewId);
            if (v != null) {
                views.put(viewId, v);
            }
        }
        if (v == null) {
            return null;
        } else {
            return (T) v;
        }
    }

    public <T extends View> T findView(int viewId) {
        return getView(viewId);
    }

    public View getRootView() {
        return root;
    }
}
