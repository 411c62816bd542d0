/*
 * Called once for each registered page by RefreshManager.refreshAll.
 */
package com.melnodex.duonewslib.manager;

/**
 * A news page that reloads when RefreshManager asks.
 */
public interface RefreshListener {

    void refreshNews();
}
