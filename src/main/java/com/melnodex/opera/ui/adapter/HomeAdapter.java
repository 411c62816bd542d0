/*
 * Binds video items to rows that each have a download button. A row's added state is read from
 * DownloadManager on every bind, using the collection's id and the item's id, so a redraw is
 * enough to refresh it; the adapter keeps no added flags. The button carries its row position
 * through ViewUtils so that the one button listener can find the item.
 */
package com.melnodex.opera.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.common.util.ImageUtils;
import com.melnodex.opera.R;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.download.DownloadManager;
import com.melnodex.opera.ui.base.BaseListAdapter;
import com.melnodex.opera.ui.helper.ViewUtils;

import java.util.List;

/**
 * Video list with a download button per row. A row already added to the collection the list
 * downloads into shows "已添加" and its button is off.
 */
public class HomeAdapter extends BaseListAdapter<DownloadTask> {

    private final Context context;
    private final DownloadTask collection;
    /**
     * All three setters write this one listener, and the last call wins.
     */
    private View.OnClickListener buttonListener;

    public HomeAdapter(Context context, DownloadTask collection) {
        this.context = context;
        this.collection = collection;
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        buttonListener = listener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        buttonListener = listener;
    }

    public void setClickListener(View.OnClickListener listener) {
        buttonListener = listener;
    }

    /** Redraws every row, for example after all items were queued. */
    public void updateAll() {
        notifyDataSetChanged();
    }

    /** Rows take their added state from the download manager again. */
    public void resetAddedState() {
        // Does the same as updateAll: the redraw reads DownloadManager again for every row.
        notifyDataSetChanged();
    }

    public void clear() {
        clearData();
    }

    public void append(List<DownloadTask> items) {
        // Hands the items to setData instead of adding them to the current list itself.
        setData(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.opera_item_media, parent, false);
        }
        DownloadTask item = getItem(position);
        ImageView cover = (ImageView) convertView.findViewById(R.id.opera_cover);
        TextView title = (TextView) convertView.findViewById(R.id.opera_title);
        Button button = (Button) convertView.findViewById(R.id.download_btn);
        title.setText(item.name != null ? item.name : item.title);
        // Falls back to the parent's context when none was given at construction.
        ImageUtils.loadImage(context != null ? context : parent.getContext(), cover, item.cover, R.drawable.opera_cover_default);
        // Without a collection, no row counts as added.
        boolean added = collection != null && DownloadManager.getInstance().isAdded(collection.id, item.id);
        button.setText(added ? "已添加" : "下载");
        // A disabled button sends no clicks, so an item that is already added cannot be queued
        // again from its row.
        button.setEnabled(!added);
        ViewUtils.setPosition(button, position);
        button.setOnClickListener(buttonListener);
        return convertView;
    }
}
