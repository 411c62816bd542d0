package com.melnodex.oldboy.event.model;

/**
 * The playing item changed from lastRid to curRid.
 */
public class PlayingChangeEvent extends BaseEvent {

    public int lastRid;
    public int curRid;

    public PlayingChangeEvent(int lastRid, int curRid) {
        this.lastRid = lastRid;
        this.curRid = curRid;
    }
}
