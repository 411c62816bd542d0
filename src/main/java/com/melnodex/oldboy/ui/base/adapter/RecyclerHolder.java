/*
 * Wraps an inflated row view. create inflates the layout against the parent without attaching it,
 * as RecyclerView requires, because RecyclerView adds the holder's view itself.
 */
package com.melnodex.oldboy.ui.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * A RecyclerView holder for adapters that are not quick adapters: inflates its own layout and
 * offers the view helpers of BaseViewHolder (getView, setText, setVisible, setOnClickListener).
 */
public class RecyclerHolder extends BaseViewHolder {

    public RecyclerHolder(View view) {
        super(view);
    }

    public static RecyclerHolder create(Context context, ViewGroup parent, int layoutId) {
        return new RecyclerHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }
}
