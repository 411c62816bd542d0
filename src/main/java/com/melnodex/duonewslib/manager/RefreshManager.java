/*
 * A singleton list of pages that refreshAll calls in registration order. A page leaves the list
 * only through unregister or clear, because the list holds a strong reference to each one.
 */
package com.melnodex.duonewslib.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * The news pages that are showing, so that one refresh request reaches them all.
 */
public class RefreshManager {

    private static final RefreshManager INSTANCE = new RefreshManager();

    /**
     * A plain ArrayList with no locking.
     */
    private final List<RefreshListener> listeners = new ArrayList<>();

    public static RefreshManager getInstance() {
        return INSTANCE;
    }

    /** Registers a page. */
    public void register(RefreshListener listener) {
        // Null and repeated registrations are ignored, so each page is refreshed at most once per
        // refreshAll call.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Unregisters a page. */
    public void unregister(RefreshListener listener) {
        listeners.remove(listener);
    }

    /** Asks every registered page to refresh. */
    public void refreshAll() {
        // Iterates over a copy, so a page that registers or unregisters during its refresh does
        // not cause a ConcurrentModificationException.
        for (RefreshListener listener : new ArrayList<>(listeners)) {
            listener.refreshNews();
        }
    }

    /** Forgets every page, when the news screen goes away. */
    public void clear() {
        listeners.clear();
    }
}
