/*
 * Implementations that touch views should move that work to the main thread, for example with
 * ThreadHelper.post.
 */
package com.melnodex.opera.core.observer;

import com.melnodex.opera.data.DownloadTask;

/**
 * Told when an item is watched (added to the front of the history); may be called off the main
 * thread.
 */
public interface HistoryObserver {
    void onHistoryChanged(DownloadTask task);
}
