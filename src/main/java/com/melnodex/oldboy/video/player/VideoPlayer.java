/*
 * Control surface over a media player: lifecycle, start, stop and pause, seeking in milliseconds,
 * and duration and progress queries.
 */
package com.melnodex.oldboy.video.player;

public interface VideoPlayer {

    void pause();

    boolean isPrepared();

    void reload();

    void release();

    void reset();

    void destroy();

    int getDuration();

    int getPlayProgress();

    boolean isPlaying();

    boolean seekTo(int msec);

    void start();

    void stop();

}
