/*
 * Click listener that only sets the global AppState.PLAY_NOT_WIFI flag; it starts nothing itself
 * and keeps no state besides the activity.
 */
package com.melnodex.oldboy.ui.view;

import android.view.View;

import com.melnodex.oldboy.data.global.AppState;

/**
 * "继续播放" in the dialog shown off Wi-Fi: playback goes on and mobile data is allowed from now on.
 */
class ContinueWifiListener implements View.OnClickListener {
    final VideoPlayV2Activity activity;

    ContinueWifiListener(VideoPlayV2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppState.PLAY_NOT_WIFI = true;
    }
}
