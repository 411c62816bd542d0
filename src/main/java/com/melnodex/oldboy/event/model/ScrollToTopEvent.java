/*
 * BaseEvent holding one mutable int position, set by its constructor.
 */
package com.melnodex.oldboy.event.model;

public class ScrollToTopEvent extends BaseEvent {

    public int position;

    public ScrollToTopEvent(int position) {
        this.position = position;
    }
}
