/*
 * BaseEvent holding one mutable int index, set by its constructor.
 */
package com.melnodex.oldboy.event.model;

public class IndexEvent extends BaseEvent {
    public int index;

    public IndexEvent(int index) {
        this.index = index;
    }
}
