/*
 * Fills GridRowAdapter's rows with album cells. createCell inflates one album layout per column
 * when a row is first built, and bindCell writes an item's name and cover into a cell each time
 * the row is shown. Row layout, indexes and clicks stay with GridRowAdapter.
 */
package com.melnodex.opera.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.common.util.ImageUtils;
import com.melnodex.opera.R;
import com.melnodex.opera.data.DownloadTask;

/**
 * All albums of a category, columns to a row.
 */
public class AllAlbumAdapter extends GridRowAdapter {

    public AllAlbumAdapter(Context context, int columns) {
        super(context, columns);
    }

    @Override
    protected View createCell(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.opera_item_album, parent, false);
    }

    @Override
    protected void bindCell(View cell, DownloadTask item) {
        ((TextView) cell.findViewById(R.id.opera_title)).setText(item.name);
        // Loads the cover with the context given at construction, not the cell's own context.
        ImageUtils.loadImage(context, (ImageView) cell.findViewById(R.id.opera_cover), item.cover,
                R.drawable.opera_cover_default);
    }
}
