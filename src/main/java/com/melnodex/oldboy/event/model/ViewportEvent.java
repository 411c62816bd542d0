/*
 * PostPraiseResultEvent subtype adding nothing; it reuses the parent's final start and end.
 */
package com.melnodex.oldboy.event.model;

public class ViewportEvent extends PostPraiseResultEvent {

    public ViewportEvent(int start, int end) {
        super(start, end);
    }
}
