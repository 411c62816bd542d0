/*
 * position is fixed when the dialog is built, but the list comes from getCompletedBeans only when
 * Sure is tapped. The index must therefore still point into that list at tap time.
 */
package com.melnodex.oldboy.ui.view.mine;

import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.media.playback.PlayerManager;

/**
 * Confirmed without storage access: the finished downloads play from the given index.
 */
class PlayAudioDialogListener implements ConfirmDialog.OnSureClickListener {
    final DownloadMusicDetailFrgV2 frg;
    final int position;

    PlayAudioDialogListener(DownloadMusicDetailFrgV2 frg, int position) {
        this.frg = frg;
        this.position = position;
    }

    @Override
    public void onSureClick() {
        PlayerManager.audio().play(null, frg.getCompletedBeans(), position);
    }
}
