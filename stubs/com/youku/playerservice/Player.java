package com.youku.playerservice;

/**
 * Stand-in for the Youku player service's player. There is no Youku play service here, so no
 * video is ever loaded into it: the controls have nothing to act on and the position and size
 * are 0.
 */
public class Player {
    public void start() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void release() {
    }

    public void replay() {
    }

    public void seekTo(int msec) {
    }

    public int getCurrentPosition() {
        return 0;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }
}
