package com.melnodex.oldboy.video.player;

import android.view.View;

import com.melnodex.common.util.Callback;
import com.melnodex.oldboy.advert.AdUnitName;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.media.data.PlayState;

/**
 * Full controller contract, including ad display. The player side is a VideoCacheCallback, the
 * same type BaseVideoController drives.
 */
public interface VideoPlayerView {
    int getBufferProgress();

    void setProgress(int progress);

    void setDuration(int duration);

    void onPlayStateChanged(PlayState state);

    void onPlayPositionUpdate(int position);

    void onSeekEnd();

    VideoCacheCallback getVideoPlayer();

    View getPlugin();

    void setTitle(String title);

    //显示广告
    void showAd();

    boolean isAdShowing();

    void hideControls();

    boolean isControlsShowing();

    void showControls();

    void setVideoPlayerHost(VideoCacheCallback player);

    //缓冲进度更新
    void onBufferingUpdate(int position);

    void onDestroy();

    void setAdVisible(boolean visible, int time);

    /**
     * preloadVideo and the AdUnitName go with the request, and the callback receives the
     * result.
     */
    void loadAd(boolean preloadVideo, Callback<Object> callback, AdUnitName adUnitName);

    void setLoading(boolean show);

    void pauseAd();

    void resumeAd();

    void hideAd();

    void hideAdControls();

    void setVisible(boolean visible);

    void setFullScreen(boolean isFullScreen);

    boolean isAdVisible();

    void setPlaylist(CommonBeanList list);

    /** Playback reached the end: the same as a COMPLETED state change. */
    default void onPlayComplete() {
        onPlayStateChanged(PlayState.COMPLETED);
    }

    /** The player has its first picture: its video view is shown. */
    default void showVideo() {
        VideoCacheCallback player = getVideoPlayer();
        if (player != null) {
            player.setVideoVisible(true);
        }
    }

    /** Whether this view's player is playing, so the audio it stood in for goes on after it. */
    default boolean wasPlaying() {
        VideoCacheCallback player = getVideoPlayer();
        return player != null && player.isPlaying();
    }

    default boolean shouldResumeAudio() {
        return wasPlaying();
    }
}
