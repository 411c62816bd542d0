package com.melnodex.oldboy.event.model;

/**
 * A praise of one item: start is the page path it came from, end (also id) the praised id.
 */
public class CommentPraiseEvent extends PostPraiseResultEvent {
    // the praised item's id (end)
    public final int id;
    public final int commentId;

    public CommentPraiseEvent(int start, int end) {
        super(start, end);
        this.id = end;
        this.commentId = end;
    }

}
