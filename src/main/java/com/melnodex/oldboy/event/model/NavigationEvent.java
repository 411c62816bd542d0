/*
 * PostPraiseResultEvent subtype adding nothing; it reuses the parent's final start and end.
 */
package com.melnodex.oldboy.event.model;

public class NavigationEvent extends PostPraiseResultEvent {

    public NavigationEvent(int start, int end) {
        super(start, end);
    }
}
