/*
 * A DownloadListener2 that forwards each download callback to a method of the fragment; the
 * fragment does the matching and the redraw.
 */
package com.melnodex.oldboy.ui.view.mine;

import com.melnodex.oldboy.callback.DownloadListener2;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.download.DownloadState;

/**
 * Download events for DownloadDetailFrg: state and progress update the rows; a removed album or
 * a list-wide change reloads the page when it concerns this album (or all, -100).
 */
class DownloadObserverImpl extends DownloadListener2 {
    final DownloadDetailFrg frg;

    DownloadObserverImpl(DownloadDetailFrg frg) {
        this.frg = frg;
    }

    @Override
    public void onStateChanged(CommonBean bean, DownloadState state) {
        // A null bean in a state change is dropped here, while progress is passed on even with a
        // null bean.
        if (bean != null) {
            frg.onDownloadStateChanged(bean, state);
        }
    }

    @Override
    public void onProgress(CommonBean bean, int percent) {
        frg.updateDownloadProgress(bean, percent);
    }

    @Override
    public void onAlbumRemoved(int pid) {
        // A removed album and a list-wide change take the same path, and refreshIfRidMatches
        // decides from pid whether to reload.
        frg.refreshIfRidMatches(pid);
    }

    @Override
    public void onListStateChanged(int pid) {
        frg.refreshIfRidMatches(pid);
    }
}
