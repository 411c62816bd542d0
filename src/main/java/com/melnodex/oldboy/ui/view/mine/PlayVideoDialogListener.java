/*
 * Sure-button handler that plays a video from DownloadMusicDetailFrgV2. The bean and position are
 * fixed when the dialog is made, while allBeans is read at tap time.
 */
package com.melnodex.oldboy.ui.view.mine;

import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.media.playback.PlayerManager;

/**
 * Confirmed without storage access: the video plays with the page's list, at the index the page passed.
 */
class PlayVideoDialogListener implements ConfirmDialog.OnSureClickListener {
    final DownloadMusicDetailFrgV2 frg;
    final CommonBean bean;
    final int position;

    PlayVideoDialogListener(DownloadMusicDetailFrgV2 frg, CommonBean bean, int position) {
        this.frg = frg;
        this.bean = bean;
        this.position = position;
    }

    @Override
    public void onSureClick() {
        // The global flag is cleared before play is called, so the reset is already in place
        // whatever play does next.
        AppState.isVideoPlayLoad = false;
        PlayerManager.video().play(bean, frg.allBeans, position);
    }
}
