/*
 * BaseEvent holding one mutable int page, set by its constructor.
 */
package com.melnodex.oldboy.event.model;

public class PageEvent extends BaseEvent {
    public int page;

    public PageEvent(int page) {
        this.page = page;
    }
}
