/*
 * Backs an AdapterView with an in-memory list. Every mutator changes data and then calls
 * notifyDataSetChanged so the view redraws, and the row views that subclasses build report clicks
 * through the stored listener.
 */
package com.melnodex.opera.ui.base;

import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of opera's screens over a list of items. Rows report clicks on their parts to the
 * OnItemClickListener with the item and its position.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    public interface OnItemClickListener<T> {
        void onItemClick(View v, T item, int position);
    }

    /**
     * Final and owned by the adapter. setData and addData copy items into it rather than keeping
     * the caller's list, while getData hands out this same list.
     */
    protected final List<T> data = new ArrayList<>();
    protected OnItemClickListener<T> itemClickListener;

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /** Null outside the list. */
    @Override
    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across changes to the list.
        return position;
    }

    public List<T> getData() {
        return data;
    }

    /** Replaces the items; the list given is copied. */
    public void setData(List<? extends T> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends after the current items. A null list adds nothing but still notifies.
     */
    public void addData(List<? extends T> items) {
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }
}
