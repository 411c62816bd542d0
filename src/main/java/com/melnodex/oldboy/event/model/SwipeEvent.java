/*
 * PostPraiseResultEvent subtype adding nothing beyond the parent's start and end.
 */
package com.melnodex.oldboy.event.model;

public class SwipeEvent extends PostPraiseResultEvent {

    public SwipeEvent(int start, int end) {
        super(start, end);
    }
}
