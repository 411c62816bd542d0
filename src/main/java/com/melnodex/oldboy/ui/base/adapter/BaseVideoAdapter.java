/*
 * Sits between StreamAdAdapter and the concrete video lists. It passes the cover mode up, mirrors
 * the listener and the data list into its own fields for subclasses, and sends every normal row to
 * the subclass's getItemView.
 */
package com.melnodex.oldboy.ui.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Base of the video lists: rows with the stream ads between them. With big covers (the ad
 * mode) the videos take the big-cover rows that match the big ad rows; otherwise the small rows.
 */
public abstract class BaseVideoAdapter<T> extends StreamAdAdapter<T> {

    protected final boolean bigCover;
    protected final LayoutInflater inflater = activityInflater;
    protected ItemClickListener<T> listener;
    protected List<T> items;

    protected BaseVideoAdapter(boolean bigCover) {
        super(bigCover);
        this.bigCover = bigCover;
    }

    @Override
    public void setItemListener(ItemClickListener<T> listener) {
        super.setItemListener(listener);
        this.listener = listener;
    }

    @Override
    public void setData(List<T> list) {
        super.setData(list);
        // Re-read after every setData and addAll, so items refers to the parent's current data
        // list.
        items = data;
    }

    @Override
    public void addAll(List<T> list) {
        super.addAll(list);
        items = data;
    }

    public void clearData() {
        clear();
        refresh();
    }

    @Override
    protected View getNormalView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    protected abstract View getItemView(int position, View convertView, ViewGroup parent);
}
