package com.melnodex.oldboy.event.model;

/**
 * Only passes start and end to PostPraiseResultEvent; it adds no fields.
 */
public class CommentDissEvent extends PostPraiseResultEvent {

    public CommentDissEvent(int start, int end) {
        super(start, end);
    }
}
