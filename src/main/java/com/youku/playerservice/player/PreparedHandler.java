/*
 * The player records the prepared proxy first; the outer listener is then called with null, so it
 * cannot reach the proxy through its argument.
 */
package com.youku.playerservice.player;

import com.youku.uplayer.MediaPlayerProxy;
import com.youku.uplayer.OnPreparedListener;

/**
 * 播放内核准备完成：先更新播放器状态，再通知外部监听器.
 */
class PreparedHandler implements OnPreparedListener {
    final BaseMediaPlayer player;

    PreparedHandler(BaseMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(MediaPlayerProxy mediaPlayerProxy) {
        player.onPlayerPrepared(mediaPlayerProxy);
        if (player.preparedListener != null) {
            player.preparedListener.onPrepared(null);
        }
    }
}
