/*
 * One listener per picture, fixed to its position when made. It reads the adapter's
 * itemClickListener only at click time, so a listener set or replaced after binding still gets the
 * click.
 */
package com.melnodex.oldboy.ad.adapter;

import android.view.View;

/**
 * Click on one picture of a LoopStreamPicAdapter: tells the adapter's item click listener, when
 * one is set, which position was clicked.
 */
class PicClickListener implements View.OnClickListener {
    private final LoopStreamPicAdapter adapter;
    private final int position;

    PicClickListener(LoopStreamPicAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.itemClickListener != null) {
            adapter.itemClickListener.onItemClick(position);
        }
    }
}
