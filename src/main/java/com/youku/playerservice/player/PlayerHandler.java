/*
 * Runs each message on the looper given at construction and hands every one to
 * player.handleMessage without filtering on what.
 */
package com.youku.playerservice.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 播放线程的Handler，把消息交给播放器处理.
 */
class PlayerHandler extends Handler {
    final BaseMediaPlayer player;

    PlayerHandler(BaseMediaPlayer player, Looper looper) {
        super(looper);
        this.player = player;
    }

    @Override
    public void handleMessage(Message msg) {
        player.handleMessage(msg);
    }
}
