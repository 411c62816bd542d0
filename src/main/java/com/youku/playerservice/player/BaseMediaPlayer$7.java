package com.youku.playerservice.player;

/**
 * 在主线程通知缓冲结束.
 */
class BaseMediaPlayer$7 implements Runnable {
    final BaseMediaPlayer player;

    BaseMediaPlayer$7(BaseMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player.loadingStatusListener != null) {
            player.loadingStatusListener.onEndLoading();
        }
    }
}
