/*
 * Every UiListener callback is an empty method, so the player can take this listener without
 * affecting YkShortAdActivity. Handling an event means filling in the matching method.
 */
package com.melnodex.oldboy.ui.view.youku;

import com.melnodex.oldboy.video.UiListener;

/**
 * The ad page's player events. The page only shows the ad video; its one report is sent when the
 * page closes, so no player event changes the page.
 */
class AdUiListener implements UiListener {
    final YkShortAdActivity activity;

    AdUiListener(YkShortAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartVideo() {
    }

    @Override
    public void onStateChanged() {
    }

    @Override
    public void onStateUpdated() {
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onAutoComplete() {
    }

    @Override
    public void onPlayComplete() {
    }
}
