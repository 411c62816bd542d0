/*
 * Event carrying one password string for the live room to send as a message.
 */
package com.melnodex.oldboy.event.model;

/**
 * Sends the red pocket's password (kouling) as a message in the live room.
 */
public class SendKoulingEvent extends BaseEvent {

    public String kouling;

    public SendKoulingEvent(String kouling) {
        this.kouling = kouling;
    }
}
