/*
 * Stand-in for com.chad.library.adapter.base.provider.BaseItemProvider (BaseRecyclerViewAdapterHelper
 * 2.x, not served): renders one view type of a MultipleItemRvAdapter: its type, its layout and
 * how an item is bound; gets the adapter's context and data when registered.
 */
package com.chad.library.adapter.base.provider;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public abstract class BaseItemProvider<T, V extends BaseViewHolder> {

    public Context mContext;
    public List<T> mData;

    public abstract int viewType();

    public abstract int layout();

    public abstract void convert(V helper, T data, int position);

    public void onClick(V helper, T data, int position) {
    }

    public boolean onLongClick(V helper, T data, int position) {
        return false;
    }
}
