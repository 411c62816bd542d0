/*
 * UiListener for YkShortDetailActivity. Only onStartVideo acts, by setting playerStarted. Nothing
 * here clears that flag, so it stays true once any video has started.
 */
package com.melnodex.oldboy.ui.view.youku;

import com.melnodex.oldboy.video.UiListener;

/**
 * The detail page's player events: the page notes that playback has started; the other events
 * change nothing on the page.
 */
class PlayerUiListener implements UiListener {
    final YkShortDetailActivity activity;

    PlayerUiListener(YkShortDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartVideo() {
        activity.playerStarted = true;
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
