/*
 * PostPraiseResultEvent subtype adding nothing; start and end come from the parent.
 */
package com.melnodex.oldboy.event.model;

public class ScrollStartEvent extends PostPraiseResultEvent {

    public ScrollStartEvent(int start, int end) {
        super(start, end);
    }
}
