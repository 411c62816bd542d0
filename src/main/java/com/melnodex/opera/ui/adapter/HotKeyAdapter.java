/*
 * Fills GridRowAdapter cells with hot search keywords: each cell is one inflated keyword view, and
 * bindCell writes the item's keyword into it.
 */
package com.melnodex.opera.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.opera.R;
import com.melnodex.opera.data.DownloadTask;

/**
 * Hot search keywords, columns to a row.
 */
public class HotKeyAdapter extends GridRowAdapter {

    public HotKeyAdapter(Context context, int columns) {
        super(context, columns);
    }

    @Override
    protected View createCell(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.opera_item_hotkey, parent, false);
    }

    /**
     * The hotkey layout's root must be a TextView, because the cell itself is cast to one.
     */
    @Override
    protected void bindCell(View cell, DownloadTask item) {
        ((TextView) cell).setText(item.keyword);
    }
}
