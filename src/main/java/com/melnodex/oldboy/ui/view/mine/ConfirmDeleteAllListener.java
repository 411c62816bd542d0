/*
 * Empties the album's downloads through DownloadManager, then clears the player state and the
 * adapter highlight before the fragment reloads its list.
 */
package com.melnodex.oldboy.ui.view.mine;

import android.view.View;

import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.download.DownloadManager;
import com.melnodex.oldboy.media.playback.PlayerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * "确定" of the delete-all dialog: every download of the album is deleted the way a single row's
 * delete button does it, playback stops and the list is read again.
 */
class ConfirmDeleteAllListener implements View.OnClickListener {
    final DownloadDetailFrg frg;

    ConfirmDeleteAllListener(DownloadDetailFrg frg) {
        this.frg = frg;
    }

    @Override
    public void onClick(View v) {
        // A null list means there is nothing to delete, and playback is left untouched.
        List<CommonBean> beans = frg.getDownloadList();
        if (beans == null) {
            return;
        }
        // refreshList gives each row its album's rid as mPid.
        for (CommonBean bean : new ArrayList<>(beans)) {
            // The loop walks a copy taken before the first delete, so changes to the fragment's
            // list during deletion do not disturb it.
            DownloadManager.getInstance().deleteDownload(bean.mPid, bean.mRid);
        }
        PlayerManager.getAudioController().stop();
        if (frg.adapter != null) {
            frg.adapter.setPlayingRid(-1);
        }
        // The -1 given to setPlayingRid and setCurrentIndex clears the playing row in both places,
        // so no deleted item stays marked.
        PlayerManager.setCurrentIndex(-1);
        frg.refreshList();
    }
}
