package com.melnodex.oldboy.event.model;

/**
 * Resources were collected (isCollect true) or removed from the collection; rids holds their ids
 * as text.
 */
public class CollectListEvent extends BaseEvent {

    public boolean isCollect;
    public String rids;

    public CollectListEvent(boolean isCollect, String rids) {
        this.isCollect = isCollect;
        this.rids = rids;
    }
}
