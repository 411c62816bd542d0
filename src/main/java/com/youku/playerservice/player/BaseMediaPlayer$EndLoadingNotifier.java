/*
 * Calls onEndLoading on the player's loading listener when run, checking the field at that moment
 * so an unset listener is skipped.
 */
package com.youku.playerservice.player;

/**
 * 在主线程通知缓冲结束.
 */
class BaseMediaPlayer$EndLoadingNotifier implements Runnable {
    final BaseMediaPlayer player;

    BaseMediaPlayer$EndLoadingNotifier(BaseMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player.loadingStatusListener != null) {
            player.loadingStatusListener.onEndLoading();
        }
    }
}
