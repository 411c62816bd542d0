/*
 * Maps each media player event onto the shared DuoMvPlayer fields and onto the controls in
 * player.listener, and ignores every event once player.destroyed is set. onPrepared and onStarted
 * set ready and started, and onCompletion moves on through skipToNext. onError counts the failure
 * with updateRepeatCount, then compares sameMvCount with RETRY_LIMIT to choose between retryPlay
 * and the error state.
 */
package com.melnodex.oldboy.ui.widget.video;

import com.melnodex.common.util.ToastUtils;
import com.melnodex.oldboy.media.MediaPlayerBase;
import com.melnodex.oldboy.media.data.PlayState;

/**
 * DuoMvPlayer's view of its media player: state changes go to the controls, the end of an item
 * moves to the next one, and a failing item is retried up to RETRY_LIMIT times in a row before the
 * error shows.
 */
class MvPlayerListener implements MediaPlayerBase.PlayerListener {

    private final DuoMvPlayer player;

    MvPlayerListener(DuoMvPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(MediaPlayerBase mp) {
        if (player.destroyed) {
            return;
        }
        // ready is set even when no controls are attached.
        player.ready = true;
        if (player.listener != null) {
            player.listener.setPlayState(PlayState.PREPARED);
            player.listener.setDuration(mp.getDuration());
        }
    }

    @Override
    public void onStarted(MediaPlayerBase mp) {
        if (player.destroyed) {
            return;
        }
        player.started = true;
        // playing: the stall counter of onTimer stops
        player.retryTicks = -1;
        // autoNextPending is one-shot: the first start after it is set clears it, so the notice
        // shows once.
        if (player.autoNextPending) {
            player.autoNextPending = false;
            ToastUtils.show("当前正在使用移动网络播放");
        }
        if (player.listener != null) {
            player.listener.setPlayState(PlayState.PLAYING);
        }
    }

    @Override
    public void onCompletion(MediaPlayerBase mp) {
        if (player.destroyed) {
            return;
        }
        if (player.listener != null) {
            // COMPLETED reaches the controls before skipToNext, so they see the end of this item
            // before the next one begins.
            player.listener.setPlayState(PlayState.COMPLETED);
        }
        player.skipToNext();
    }

    @Override
    public boolean onError(MediaPlayerBase mp, int what, int extra) {
        if (player.destroyed) {
            // Returns true on every path, so the error always counts as handled here.
            return true;
        }
        player.updateRepeatCount();
        // Below RETRY_LIMIT the same item is tried again. At or above it retrying stops, the item
        // is marked invalid and the controls show ERROR.
        if (player.sameMvCount < DuoMvPlayer.RETRY_LIMIT) {
            player.retryPlay();
        } else {
            player.mvInvalid = true;
            player.retryTicks = -1;
            if (player.listener != null) {
                player.listener.setPlayState(PlayState.ERROR);
            }
        }
        return true;
    }
}
