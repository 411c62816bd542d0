/*
 * Event holding the updated resources' ids as one string in rids.
 */
package com.melnodex.oldboy.event.model;

/**
 * Some resources were updated; rids holds their ids as text.
 */
public class ResUpdateEvent extends BaseEvent {

    public String rids;

    public ResUpdateEvent(String rids) {
        this.rids = rids;
    }
}
