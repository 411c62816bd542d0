/*
 * Event holding the index of the main tab that was selected.
 */
package com.melnodex.oldboy.event.model;

/**
 * The main tab at tabIndex was selected.
 */
public class TabSelectEvent extends BaseEvent {

    public int tabIndex;

    public TabSelectEvent(int tabIndex) {
        this.tabIndex = tabIndex;
    }
}
