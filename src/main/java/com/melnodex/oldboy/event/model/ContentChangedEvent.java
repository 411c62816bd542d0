/*
 * Event holding changed resources' rids as a single string for subscribers to act on.
 */
package com.melnodex.oldboy.event.model;

/**
 * The content of some resources changed; ids holds their rids as text.
 */
public class ContentChangedEvent extends BaseEvent {

    public String ids;

    public ContentChangedEvent(String ids) {
        this.ids = ids;
    }
}
