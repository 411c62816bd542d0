/*
 * Stores each reported position in player.currentPosition before forwarding, so the field is
 * updated even when there is no listener; type is passed on but not stored.
 */
package com.youku.playerservice.player;

import com.youku.uplayer.OnCurrentPositionUpdateListener;

/**
 * 播放内核上报的播放位置：记下后转给外部监听器.
 */
class PositionHandler implements OnCurrentPositionUpdateListener {
    final BaseMediaPlayer player;

    PositionHandler(BaseMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void onCurrentPositionUpdate(int position, int type) {
        player.currentPosition = position;
        if (player.currentPositionListener != null) {
            player.currentPositionListener.onCurrentPositionUpdate(position, type);
        }
    }
}
