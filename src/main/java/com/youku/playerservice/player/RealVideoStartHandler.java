/*
 * Forwards the real-video-start callback to realVideoStartListener when one is set; it keeps no
 * state and changes nothing on the player.
 */
package com.youku.playerservice.player;

import com.youku.uplayer.OnRealVideoStartListener;

/**
 * 正片开始播放，转给外部监听器.
 */
class RealVideoStartHandler implements OnRealVideoStartListener {
    final BaseMediaPlayer player;

    RealVideoStartHandler(BaseMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void onRealVideoStart() {
        if (player.realVideoStartListener != null) {
            player.realVideoStartListener.onRealVideoStart();
        }
    }
}
