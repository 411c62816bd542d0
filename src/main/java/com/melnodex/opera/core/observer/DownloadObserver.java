/*
 * Senders get these observers as plain objects from EventBus.getObservers and cast them before
 * calling. Each method reports one kind of change to download tasks or albums.
 */
package com.melnodex.opera.core.observer;

import com.melnodex.oldboy.download.DownloadState;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.download.DownloadEvent;

/**
 * Download events, registered on EventBus under EventType.OBSERVER_DOWNLOAD.
 * DownloadEventAdapter does nothing for each; observers override what they need.
 */
public interface DownloadObserver {

    /** count tasks in all, activeCount of them waiting or downloading. */
    void onDownloadCountChanged(int count, int activeCount);

    /**
     * Overloaded with the next method; which one runs depends on whether the sender passes a
     * DownloadEvent or a DownloadState.
     */
    void onDownloadStatusChanged(DownloadTask task, DownloadEvent event);

    void onDownloadStatusChanged(DownloadTask task, DownloadState state);

    /** A task of the collection (album) colId was added or removed. */
    void onCollectionChanged(int colId);

    /** The tasks of album albumId changed; -100 stands for any album. */
    void onDownloadIdChanged(int albumId);

    void onDownloadStarted(DownloadTask task, int percent);

    void onDownloadProgress(DownloadTask task, long size);

    void onItemDeleted(int taskId);

    /** The album counts changed. */
    void onGroupCountChanged(int groupIndex, int childIndex);
}
