/*
 * Translates Youku player callbacks into writes to package-private SimpleYoukuPlayer fields and
 * calls on its control helper and UI listener. The playing flag is set on real start and cleared
 * on completion or error, and onLoaded reads it to pick the state after buffering. A missing
 * controlHelper or uiListener is simply skipped.
 */
package com.melnodex.oldboy.video;

import com.melnodex.oldboy.media.data.PlayState;
import com.youku.cloud.module.PlayerErrorInfo;
import com.youku.cloud.module.VideoInfo;
import com.youku.cloud.player.PlayerListener;

/**
 * Forwards the Youku player's callbacks to SimpleYoukuPlayer: its playing flag, duration, the
 * control view's state and the host screen's UiListener.
 */
class PlayerEventForwarder extends PlayerListener {
    private final SimpleYoukuPlayer view;

    PlayerEventForwarder(SimpleYoukuPlayer view) {
        this.view = view;
    }

    private void setPlayState(PlayState state) {
        // When controlHelper is null, the state change is dropped rather than failing.
        if (view.controlHelper != null) {
            view.controlHelper.setPlayState(state);
        }
    }

    @Override
    public void onVideoInfoGetted(boolean success, VideoInfo info) {
        // A failed lookup leaves the earlier duration in place; otherwise, for example, 95 seconds
        // becomes 95000 ms after the cast.
        if (success && info != null) {
            // The Youku player gives the duration in seconds.
            view.duration = (long) (info.duration * 1000);
        }
    }

    @Override
    public void onPrepared() {
        setPlayState(PlayState.PREPARED);
    }

    @Override
    public void onRealVideoStart() {
        view.playing = true;
        setPlayState(PlayState.PLAYING);
        if (view.uiListener != null) {
            view.uiListener.onStartVideo();
        }
    }

    @Override
    public void onLoading() {
        setPlayState(PlayState.BUFFERING);
    }

    @Override
    public void onLoaded() {
        // When buffering ends, the playing flag decides the state: if it was set by
        // onRealVideoStart the state is PLAYING, otherwise PAUSED.
        setPlayState(view.playing ? PlayState.PLAYING : PlayState.PAUSED);
    }

    @Override
    public void OnCurrentPositionChanged(int position) {
        if (view.uiListener != null) {
            view.uiListener.onProgress(position);
        }
    }

    @Override
    public void onComplete() {
        view.playing = false;
        setPlayState(PlayState.COMPLETED);
        view.onPlayComplete();
    }

    @Override
    public void onError(int what, PlayerErrorInfo info) {
        // Only the control view shows the error; the UI listener gets no call here.
        view.playing = false;
        setPlayState(PlayState.ERROR);
    }
}
