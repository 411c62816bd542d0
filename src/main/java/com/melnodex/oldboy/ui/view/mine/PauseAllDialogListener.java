/*
 * Sure-button handler of a ConfirmDialog shown by DownloadMusicDetailFrgV2. It calls
 * togglePauseAll, so whether downloads pause or resume depends on the fragment's state at tap
 * time.
 */
package com.melnodex.oldboy.ui.view.mine;

import com.melnodex.oldboy.ui.dialog.ConfirmDialog;

/**
 * Confirmed without storage access: all dance-music downloads are toggled, as the button does otherwise.
 */
class PauseAllDialogListener implements ConfirmDialog.OnSureClickListener {
    final DownloadMusicDetailFrgV2 frg;

    PauseAllDialogListener(DownloadMusicDetailFrgV2 frg) {
        this.frg = frg;
    }

    @Override
    public void onSureClick() {
        frg.togglePauseAll();
    }
}
