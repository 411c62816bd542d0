/*
 * Empty implementation of every DownloadObserver callback, so a subclass overrides only the events
 * it cares about, and an unmodified instance ignores them all.
 */
package com.melnodex.opera.core.observer;

import com.melnodex.oldboy.download.DownloadState;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.download.DownloadEvent;

public class DownloadEventAdapter implements DownloadObserver {
    @Override
    public void onDownloadCountChanged(int count, int activeCount) {
    }

    /**
     * Two overloads share this name, one taking a DownloadEvent and the other a DownloadState; a
     * subclass must override the one the sender actually calls.
     */
    @Override
    public void onDownloadStatusChanged(DownloadTask task, DownloadEvent event) {
    }

    @Override
    public void onDownloadStatusChanged(DownloadTask task, DownloadState state) {
    }

    @Override
    public void onCollectionChanged(int colId) {
    }

    @Override
    public void onDownloadIdChanged(int albumId) {
    }

    @Override
    public void onDownloadStarted(DownloadTask task, int percent) {
    }

    @Override
    public void onDownloadProgress(DownloadTask task, long size) {
    }

    @Override
    public void onItemDeleted(int taskId) {
    }

    @Override
    public void onGroupCountChanged(int groupIndex, int childIndex) {
    }
}
