/*
 * A dialog confirm callback that starts video playback of the fragment's downloads, with the
 * fragment's resource bean as parent, at the stored position.
 */
package com.melnodex.oldboy.ui.view.mine;

import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.media.playback.PlayerManager;
import java.util.List;

/**
 * Confirmed off Wi-Fi: the album's videos play from the tapped row, as they do on Wi-Fi.
 */
class ConfirmPlayVideoListener implements ConfirmDialog.OnSureClickListener {
    final DownloadDetailFrg frg;
    final int position;

    ConfirmPlayVideoListener(DownloadDetailFrg frg, int position) {
        this.frg = frg;
        this.position = position;
    }

    @Override
    public void onSureClick() {
        // The shared AppState flag is cleared before play is called.
        AppState.isVideoPlayLoad = false;
        // The raw List cast lets the download list pass where the video controller's list
        // parameter type is expected.
        PlayerManager.getVideoController().play(frg.getResBean(), (List) frg.getDownloadList(), position);
    }
}
