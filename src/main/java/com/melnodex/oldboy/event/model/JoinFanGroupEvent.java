package com.melnodex.oldboy.event.model;

/**
 * Posted when the user joins a streamer's fan group; suid is the streamer's id.
 */
public class JoinFanGroupEvent extends BaseEvent {

    public int suid;

}
