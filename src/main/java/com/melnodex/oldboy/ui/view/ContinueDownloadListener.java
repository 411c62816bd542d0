/*
 * Click listener for the continue button: it sets the global AppState.PLAY_NOT_WIFI flag, then
 * starts playback on the activity.
 */
package com.melnodex.oldboy.ui.view;

import android.view.View;

import com.melnodex.oldboy.data.global.AppState;

/**
 * "继续播放" in the mobile-data dialog: mobile data is allowed from now on and the stream starts.
 */
class ContinueDownloadListener implements View.OnClickListener {
    final VideoPlayV2Activity activity;

    ContinueDownloadListener(VideoPlayV2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Set first, so the flag already holds when startMelnodexPlayback runs.
        AppState.PLAY_NOT_WIFI = true;
        activity.startMelnodexPlayback();
    }
}
