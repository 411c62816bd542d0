/*
 * Keys of EventBus's observer map; entries under OBSERVER_DOWNLOAD are DownloadObserver instances.
 */
package com.melnodex.opera.core.event;

/**
 * Kinds of observers kept by {@link EventBus}.
 */
public enum EventType {
    OBSERVER_DOWNLOAD
}
