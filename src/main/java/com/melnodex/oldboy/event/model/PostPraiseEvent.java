package com.melnodex.oldboy.event.model;

/**
 * Only forwards start and end to PostPraiseResultEvent; it has no state of its own.
 */
public class PostPraiseEvent extends PostPraiseResultEvent {

    public PostPraiseEvent(int start, int end) {
        super(start, end);
    }
}
