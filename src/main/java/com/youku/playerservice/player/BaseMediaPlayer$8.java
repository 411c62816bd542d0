package com.youku.playerservice.player;

/**
 * 在主线程通知开始缓冲.
 */
class BaseMediaPlayer$8 implements Runnable {
    final BaseMediaPlayer player;

    BaseMediaPlayer$8(BaseMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player.loadingStatusListener != null) {
            player.loadingStatusListener.onStartLoading();
        }
    }
}
