/*
 * Event carrying the rid of one resource just added to downloads.
 */
package com.melnodex.oldboy.event.model;

/**
 * The resource rid was added to the downloads.
 */
public class DownloadAddEvent extends BaseEvent {

    public int rid;

    public DownloadAddEvent(int rid) {
        this.rid = rid;
    }
}
