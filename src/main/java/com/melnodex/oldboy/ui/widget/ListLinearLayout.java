/*
 * Renders an Adapter's items as plain children of a vertical LinearLayout, with no recycling.
 * notifyDataSetChanged drops every child and asks getView for a fresh one per item.
 * notifyItemRangeChanged reuses the existing children and passes them to bindView. Both rely on
 * child index being equal to item position.
 */
package com.melnodex.oldboy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A vertical LinearLayout that shows a short list (comments under a post) without scrolling:
 * one child view per item of its Adapter, all laid out at once.
 */
public class ListLinearLayout extends LinearLayout {

    private Adapter<?> adapter;

    public ListLinearLayout(Context context) {
        this(context, null);
    }

    public ListLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(Adapter<?> adapter) {
        this.adapter = adapter;
        // Setting an adapter rebuilds the rows at once; setting null empties the layout.
        notifyDataSetChanged();
    }

    public Adapter<?> getAdapter() {
        return adapter;
    }

    /**
     * Builds every row again from the adapter.
     */
    public void notifyDataSetChanged() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // convertView is always null, so getView must build a new row each time.
            addView(adapter.getView(i, null, this));
        }
    }

    /**
     * Binds the rows in the range again on the views already there.
     */
    public void notifyItemRangeChanged(int positionStart, int itemCount) {
        if (adapter == null) {
            return;
        }
        // The range is clamped to the rows that exist. For example, start 3 and count 5 with 6
        // children binds rows 3 to 5 only. Items beyond the existing children appear only after
        // notifyDataSetChanged.
        int end = Math.min(positionStart + itemCount, getChildCount());
        for (int i = Math.max(positionStart, 0); i < end; i++) {
            adapter.bindView(i, getChildAt(i));
        }
    }

    public abstract static class Adapter<T> {

        protected Context mContext;
        protected List<T> mData;

        public Adapter(Context context, List<T> data) {
            this.mContext = context;
            // The caller's list is held as given, so its changes show after the next notify call.
            this.mData = data;
        }

        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        public int getItemCount() {
            return getCount();
        }

        public abstract View getView(int position, View convertView, ViewGroup parent);

        /**
         * Binds the item at position onto a row made before.
         */
        public void bindView(int position, View v) {
        }
    }
}
