/*
 * Click listener for the cancel button of the mobile-data prompt; it only calls exitActivity and
 * touches no playback state.
 */
package com.melnodex.oldboy.ui.view;

import android.view.View;

/**
 * "取消" in the mobile-data dialog before a stream: the player screen closes.
 */
class CancelDownloadListener implements View.OnClickListener {
    final VideoPlayV2Activity activity;

    CancelDownloadListener(VideoPlayV2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.exitActivity();
    }
}
