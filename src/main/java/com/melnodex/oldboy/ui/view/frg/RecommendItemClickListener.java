/*
 * Sends a tap through the hosting activity: the current playback stops, the activity seeks to the
 * tapped row, and the fragment redraws its rows.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.ui.view.PortraitVideoPlayActivity;

/**
 * Plays the tapped row of the portrait recommend list. The row already playing is left alone, so
 * the player is not restarted.
 */
class RecommendItemClickListener implements BaseQuickAdapter.OnItemClickListener {
    final ProtraitRecommendFrg frg;

    RecommendItemClickListener(ProtraitRecommendFrg frg) {
        this.frg = frg;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // lastPlayIndex is the fragment's playing row; a tap on it returns before anything is
        // stopped.
        if (position == frg.lastPlayIndex) {
            return;
        }
        FragmentActivity act = frg.getAct();
        // With no activity, or with a host other than PortraitVideoPlayActivity, the tap does
        // nothing.
        if (act instanceof PortraitVideoPlayActivity) {
            PlayerManager.getInstance().stop();
            ((PortraitVideoPlayActivity) act).seekToPosition(position);
            // Moves the highlight from the old row to the new one.
            frg.refreshPlaybackInfo();
        }
    }
}
