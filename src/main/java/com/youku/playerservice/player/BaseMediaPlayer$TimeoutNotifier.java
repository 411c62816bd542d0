/*
 * Calls onTimeOut on the player's timeout listener when run, and does nothing if that field is
 * null at that moment.
 */
package com.youku.playerservice.player;

/**
 * 在主线程通知播放无进度超时.
 */
class BaseMediaPlayer$TimeoutNotifier implements Runnable {
    final BaseMediaPlayer player;

    BaseMediaPlayer$TimeoutNotifier(BaseMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player.timeoutListener != null) {
            player.timeoutListener.onTimeOut();
        }
    }
}
