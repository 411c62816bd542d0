/*
 * Single-layout list adapter. Each row is inflated from one layout resource and wrapped in a
 * ViewHolderHelper, and the subclass fills it in by overriding bindView with the item and its
 * position.
 */
package com.melnodex.oldboy.ui.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class SimpleListAdapter<T> extends BaseListAdapter<T> {
    private int layoutRes;
    private Context context;
    public SimpleListAdapter(int layoutRid, List<T> list) {
        // Runs before layoutRes is assigned. No filter can be set yet, so every item is kept, and
        // a null list becomes empty.
        setData(list);
        // A value of 0 leaves layoutRes at its default of 0.
        if (0 != layoutRid) {
            this.layoutRes = layoutRid;
        }
    }

    public SimpleListAdapter(int layoutRid) {
        this(layoutRid, null);
    }

    public SimpleListAdapter(List<T> list) {
        this(0, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderHelper holder;
        if (null == convertView) {
            convertView = getInflater().inflate(layoutRes, parent, false);
            holder = new ViewHolderHelper(convertView);
        } else {
            holder = (ViewHolderHelper) convertView.getTag();
        }
        // The model is null when the position is out of range, because getItem returns null there.
        bindView(holder, getItem(position), position);
        return convertView;
    }

    protected void bindView(ViewHolderHelper holder, T model, int position) {
    }
}
