package com.melnodex.oldboy.event.model;

/**
 * Opens the live room's input to reply to the user called name.
 */
public class ReplyTargetEvent extends BaseEvent {

    public String name;

    public ReplyTargetEvent(String name) {
        this.name = name;
    }
}
