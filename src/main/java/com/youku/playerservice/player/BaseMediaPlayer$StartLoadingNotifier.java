/*
 * Calls onStartLoading on the player's loading listener when run; the null check happens at run
 * time, so an unset listener is skipped.
 */
package com.youku.playerservice.player;

/**
 * 在主线程通知开始缓冲.
 */
class BaseMediaPlayer$StartLoadingNotifier implements Runnable {
    final BaseMediaPlayer player;

    BaseMediaPlayer$StartLoadingNotifier(BaseMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player.loadingStatusListener != null) {
            player.loadingStatusListener.onStartLoading();
        }
    }
}
