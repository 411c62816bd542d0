/*
 * Shows a channel's albums as grid cells plus one trailing cell that stands for the whole channel.
 * getCount reports one more than the data size, and getView treats the null item at that last
 * position as the trailing cell. Both kinds of cell send their clicks to OnAlbumClickListener with
 * the item (null for the trailing cell) and the position.
 */
package com.melnodex.opera.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.common.util.ImageUtils;
import com.melnodex.opera.R;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.ui.base.BaseListAdapter;

import java.util.List;

/**
 * Album grid of a channel's header: one cell per album, then an "全部" cell (item null, at
 * position albums.size()) when there are albums.
 */
public class AlbumAdapter extends BaseListAdapter<DownloadTask> {

    public interface OnAlbumClickListener {
        void onAlbumClick(DownloadTask item, int position);
    }

    private OnAlbumClickListener albumClickListener;
    /**
     * Used only to title the trailing cell, and it keeps its last value until setAlbums sets it
     * again.
     */
    private String channelName;

    public void setOnAlbumClickListener(OnAlbumClickListener listener) {
        albumClickListener = listener;
    }

    /** The albums of the channel named channelName. */
    public void setAlbums(List<DownloadTask> albums, String channelName) {
        // The name is stored before the data, so any redraw that setData starts already titles the
        // trailing cell with the new name.
        this.channelName = channelName;
        setData(albums);
    }

    @Override
    public int getCount() {
        // An empty list shows nothing, not even the trailing cell; 5 albums give 6 cells.
        return data.isEmpty() ? 0 : data.size() + 1;
    }

    @Override
    public boolean isEmpty() {
        // Follows the data rather than getCount; the two agree, because getCount is 0 exactly when
        // the data is empty.
        return data.isEmpty();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.opera_item_album, parent, false);
        }
        final DownloadTask item = getItem(position);
        ImageView cover = (ImageView) convertView.findViewById(R.id.opera_cover);
        TextView title = (TextView) convertView.findViewById(R.id.opera_title);
        if (item != null) {
            title.setText(item.name);
            ImageUtils.loadImage(parent.getContext(), cover, item.cover, R.drawable.opera_cover_default);
        } else {
            // The trailing cell's title is 全部 followed by the channel name, or just 全部 when no
            // name was set; it uses the default cover.
            title.setText(channelName == null ? "全部" : "全部" + channelName);
            cover.setImageResource(R.drawable.opera_cover_default);
        }
        // A new listener is set on every bind; a recycled view would otherwise report the item of
        // the position it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so a listener set after binding still hears clicks.
                if (albumClickListener != null) {
                    albumClickListener.onAlbumClick(item, position);
                }
            }
        });
        return convertView;
    }
}
