/*
 * Click listener for the cancel button of the off-Wi-Fi prompt; it only calls exitActivity and
 * changes no flags.
 */
package com.melnodex.oldboy.ui.view;

import android.view.View;

/**
 * "取消" in the dialog shown when playback goes on off Wi-Fi: the player screen closes.
 */
class CancelWifiListener implements View.OnClickListener {
    final VideoPlayV2Activity activity;

    CancelWifiListener(VideoPlayV2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.exitActivity();
    }
}
