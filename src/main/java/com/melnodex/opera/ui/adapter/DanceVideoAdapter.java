/*
 * Reuses HomeAdapter with the dance as the collection, so a row shows 已添加 when DownloadManager has
 * that video under the dance's id. The download listener is HomeAdapter's button listener.
 */
package com.melnodex.opera.ui.adapter;

import android.content.Context;
import android.view.View;

import com.melnodex.opera.data.DownloadTask;

/**
 * Videos of a dance tune, with a download button per row; rows already queued under the dance
 * show "已添加".
 */
public class DanceVideoAdapter extends HomeAdapter {

    public DanceVideoAdapter(Context context, DownloadTask dance) {
        super(context, dance);
    }

    public void setOnDownloadClickListener(View.OnClickListener listener) {
        setOnButtonClickListener(listener);
    }

    /** Redraws the rows after all were queued. */
    public void markAllAdded() {
        // No state of its own: a redraw makes each row query DownloadManager again.
        notifyDataSetChanged();
    }
}
