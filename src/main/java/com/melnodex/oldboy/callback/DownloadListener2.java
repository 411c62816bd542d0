/*
 * No-op DownloadObserver: every callback, from per-item progress, state and file length to task
 * added, album removal by pid, count changes and list state, has an empty body, so a subclass
 * overrides only the events it needs.
 */
package com.melnodex.oldboy.callback;

import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.download.DownloadState;

public class DownloadListener2 implements DownloadObserver {

    @Override
    public void onProgress(CommonBean bean, int percent) {

    }

    @Override
    public void onStateChanged(CommonBean bean, DownloadState state) {

    }

    @Override
    public void onFileLength(CommonBean bean, long size) {

    }

    @Override
    public void onTaskAdded(CommonBean bean) {

    }

    @Override
    public void onAlbumRemoved(int pid) {

    }

    @Override
    public void onCountChanged(int total, int unCount) {

    }

    @Override
    public void onListStateChanged(int pid) {

    }
}
