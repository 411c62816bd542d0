/*
 * A dialog confirm callback that starts audio playback of the fragment's download list at the
 * position stored when the row was tapped.
 */
package com.melnodex.oldboy.ui.view.mine;

import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.media.playback.PlayerManager;

/**
 * Confirmed off Wi-Fi: the download list plays from the tapped row, as it does on Wi-Fi.
 */
class ConfirmPlayAudioListener implements ConfirmDialog.OnSureClickListener {
    final DownloadDetailFrg frg;
    final int position;

    ConfirmPlayAudioListener(DownloadDetailFrg frg, int position) {
        this.frg = frg;
        this.position = position;
    }

    @Override
    public void onSureClick() {
        // The parent is null, and the list is read at confirm time, so position indexes whatever
        // list the fragment holds then.
        PlayerManager.getAudioController().play(null, frg.getDownloadList(), position);
    }
}
