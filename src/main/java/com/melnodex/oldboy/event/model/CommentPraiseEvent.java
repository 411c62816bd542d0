package com.melnodex.oldboy.event.model;

/**
 * Passes start and end to its base; it defines no own members.
 */
public class CommentPraiseEvent extends PostPraiseResultEvent {

    public CommentPraiseEvent(int start, int end) {
        super(start, end);
    }

}
