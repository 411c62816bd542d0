/*
 * A MessageObserver for download events: per-item state, progress percent and file length, a task
 * added, an album removed or its list state changed by pid, and count changes given as total and
 * unCount.
 */
package com.melnodex.oldboy.callback;

import com.melnodex.oldboy.base.messagemgr.MessageObserver;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.download.DownloadState;

public interface DownloadObserver extends MessageObserver {

    void onStateChanged(CommonBean bean, DownloadState state);

    void onAlbumRemoved(int pid);

    void onTaskAdded(CommonBean bean);

    void onProgress(CommonBean bean, int percent);

    void onFileLength(CommonBean bean, long size);

    void onCountChanged(int total, int unCount);

    void onListStateChanged(int pid);
}
