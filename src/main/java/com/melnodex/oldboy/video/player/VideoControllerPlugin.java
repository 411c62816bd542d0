/*
 * Contract PostVideoController fulfils. Callers push duration, state, position and buffering
 * updates into it. It exposes its root view and VideoPlayer, plus hooks for ads, seek end and
 * teardown.
 */
package com.melnodex.oldboy.video.player;

import android.view.View;

import com.melnodex.oldboy.media.data.PlayState;

public interface VideoControllerPlugin {

    int getProgress();

    void setControlsEnabled(boolean enabled);

    void setDuration(int duration);

    void onPlayStateChanged(PlayState state);

    void onPlayPositionUpdate(int position);

    void onSeekEnd();

    VideoPlayer getVideoPlayer();

    View getPlugin();

    void setTitle(String title);

    //显示广告
    void showAd();

    void setVideoPlayer(VideoPlayer player);

    //缓冲进度更新
    void onBufferingUpdate(int position);

    void onDestroy();

    void setVisible(boolean visible);
}
