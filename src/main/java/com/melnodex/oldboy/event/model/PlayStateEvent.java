package com.melnodex.oldboy.event.model;

/**
 * Playback moved from the item stoppedId to the item playingId.
 */
public class PlayStateEvent extends BaseEvent {

    public int stoppedId;
    public int playingId;

    public PlayStateEvent(int stoppedId, int playingId) {
        this.stoppedId = stoppedId;
        this.playingId = playingId;
    }
}
