/*
 * Click listener for the cancel button of the Youku mobile-data prompt; it only calls exitActivity
 * on the player.
 */
package com.melnodex.oldboy.ui.view;

import android.view.View;

/**
 * "取消" in the mobile-data dialog before a Youku stream: the player screen closes.
 */
class CancelListener implements View.OnClickListener {
    final VideoPlayV2Activity activity;

    CancelListener(VideoPlayV2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.exitActivity();
    }
}
