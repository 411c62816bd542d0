/*
 * Carries the width and height captured at creation to changeVideoSize when run; no null or range
 * checks are made here.
 */
package com.youku.playerservice.player;

/**
 * 在播放线程改变视频尺寸.
 */
class BaseMediaPlayer$VideoSizeChange implements Runnable {
    final BaseMediaPlayer player;
    final int width;
    final int height;

    BaseMediaPlayer$VideoSizeChange(BaseMediaPlayer player, int width, int height) {
        this.player = player;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        player.changeVideoSize(width, height);
    }
}
