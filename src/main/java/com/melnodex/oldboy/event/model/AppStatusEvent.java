package com.melnodex.oldboy.event.model;

/**
 * Clears (clear true) or restores the live room's screen; with buttonOnly only the button that
 * brings the screen back changes.
 */
public class AppStatusEvent extends BaseEvent {

    public boolean clear;
    public boolean buttonOnly;

    public AppStatusEvent(boolean clear, boolean buttonOnly) {
        this.clear = clear;
        this.buttonOnly = buttonOnly;
    }
}
