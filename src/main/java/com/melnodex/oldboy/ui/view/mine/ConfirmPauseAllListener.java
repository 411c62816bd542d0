/*
 * A dialog confirm callback that only delegates: the stored fragment's toggleAllDownloads runs
 * when the user confirms.
 */
package com.melnodex.oldboy.ui.view.mine;

import com.melnodex.oldboy.ui.dialog.ConfirmDialog;

/**
 * Confirmed off Wi-Fi: all downloads of the page are toggled, as the button does on Wi-Fi.
 */
class ConfirmPauseAllListener implements ConfirmDialog.OnSureClickListener {
    final DownloadDetailFrg frg;

    ConfirmPauseAllListener(DownloadDetailFrg frg) {
        this.frg = frg;
    }

    @Override
    public void onSureClick() {
        // Nothing is checked here; the dialog's sure button is the only gate.
        frg.toggleAllDownloads();
    }
}
