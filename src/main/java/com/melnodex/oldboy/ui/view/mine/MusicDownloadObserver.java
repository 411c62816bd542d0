/*
 * Forwards the download service's callbacks to package-visible methods of
 * DownloadMusicDetailFrgV2. The observer keeps no state of its own.
 */
package com.melnodex.oldboy.ui.view.mine;

import com.melnodex.oldboy.callback.DownloadListener2;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.download.DownloadState;

/**
 * Download events for DownloadMusicDetailFrgV2: state and progress update the rows; a removed
 * album or a list-wide change goes to onDownloadEvent, which reloads for -13 (dance music) or
 * -100 (all).
 */
class MusicDownloadObserver extends DownloadListener2 {
    final DownloadMusicDetailFrgV2 frg;

    MusicDownloadObserver(DownloadMusicDetailFrgV2 frg) {
        this.frg = frg;
    }

    @Override
    public void onStateChanged(CommonBean bean, DownloadState state) {
        // State changes are dropped for a null bean, or once the fragment has no host because it
        // is no longer attached.
        if (bean != null && frg.getHost() != null) {
            frg.onStateChanged(bean, state);
        }
    }

    @Override
    public void onProgress(CommonBean bean, int percent) {
        frg.updateProgress(bean, percent);
    }

    @Override
    public void onAlbumRemoved(int pid) {
        // Album removal and list-wide changes share one handler, and pid tells it which list
        // changed.
        frg.onDownloadEvent(pid);
    }

    @Override
    public void onListStateChanged(int pid) {
        frg.onDownloadEvent(pid);
    }
}
