/*
 * BaseEvent carrying a visible flag and an int position, both mutable and set by the constructor.
 */
package com.melnodex.oldboy.event.model;

public class CollectEvent extends BaseEvent {

    public int position;
    public boolean visible;

    public CollectEvent(boolean visible, int position) {
        this.visible = visible;
        this.position = position;
    }
}
