package com.melnodex.oldboy.event.model;

/**
 * Asks the list whose unique code equals listCode to load again.
 */
public class ListReloadEvent extends BaseEvent {

    public String listCode;

    public ListReloadEvent(String listCode) {
        this.listCode = listCode;
    }
}
