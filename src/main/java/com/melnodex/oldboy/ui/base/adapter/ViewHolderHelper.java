/*
 * Caches view look-ups for one row. The constructor tags the row with this helper, and getView
 * searches the row only the first time an id is requested.
 */
package com.melnodex.oldboy.ui.base.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * The holder of one list row: set as the row's tag when made, it finds the row's views by id
 * and keeps each one after the first look-up.
 */
public class ViewHolderHelper {

    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    public ViewHolderHelper(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            // A missing id is not cached, so each later call for it searches again and returns
            // null again.
            if (view != null) {
                views.put(viewId, view);
            }
        }
        return (T) view;
    }
}
