/*
 * Click listener that holds the bean it was created with. On click it sets AppState.PLAY_NOT_WIFI
 * and calls playYoukuDownload with that bean and null.
 */
package com.melnodex.oldboy.ui.view;

import android.view.View;

import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.global.AppState;

/**
 * "继续播放" in the mobile-data dialog before a Youku stream: mobile data is allowed from now on and the bean is streamed.
 */
class ContinueListener implements View.OnClickListener {
    final VideoPlayV2Activity activity;
    /**
     * Fixed at construction, so the click plays the item the prompt was shown for.
     */
    final CommonBean bean;

    ContinueListener(VideoPlayV2Activity activity, CommonBean bean) {
        this.activity = activity;
        this.bean = bean;
    }

    @Override
    public void onClick(View v) {
        AppState.PLAY_NOT_WIFI = true;
        activity.playYoukuDownload(bean, null);
    }
}
