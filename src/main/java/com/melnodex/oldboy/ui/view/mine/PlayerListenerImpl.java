/*
 * Same logic as MusicPlayStateListener, but bound to DownloadDetailFrg. A change to how the
 * playing row is marked should be made in both to keep the two pages alike.
 */
package com.melnodex.oldboy.ui.view.mine;

import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.media.EmptyPlayerListener;

/**
 * The audio player's events on DownloadDetailFrg: the row of the item that starts is marked as
 * playing, and the mark is cleared when playback stops.
 */
class PlayerListenerImpl extends EmptyPlayerListener {
    final DownloadDetailFrg frg;

    PlayerListenerImpl(DownloadDetailFrg frg) {
        this.frg = frg;
    }

    @Override
    public void onItemStarted(boolean isAutoPlay, CommonBean item) {
        // -1 means no row is playing, for a null item as well as for a stop.
        markPlaying(item == null ? -1 : item.mRid);
    }

    @Override
    public void onStop() {
        markPlaying(-1);
    }

    private void markPlaying(int rid) {
        // Skips the mark when the fragment is detached or its adapter is not built yet.
        if (frg.getHost() == null || frg.adapter == null) {
            return;
        }
        frg.adapter.setPlayingRid(rid);
        frg.adapter.refresh();
    }
}
