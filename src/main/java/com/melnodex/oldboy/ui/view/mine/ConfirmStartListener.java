/*
 * A dialog confirm callback that keeps a row's bean and position until the user confirms, then
 * restarts that download through the fragment.
 */
package com.melnodex.oldboy.ui.view.mine;

import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.data.CommonBean;

/**
 * Confirmed off Wi-Fi: the paused or failed download starts again.
 */
class ConfirmStartListener implements ConfirmDialog.OnSureClickListener {
    final DownloadDetailFrg frg;
    final CommonBean item;
    final int position;

    ConfirmStartListener(DownloadDetailFrg frg, CommonBean item, int position) {
        this.frg = frg;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onSureClick() {
        // Both values are the ones from tap time; position is not looked up again.
        frg.restartDownload(item, position);
    }
}
