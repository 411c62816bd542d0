/*
 * BaseEvent pairing a final index and text with a CommentBean that, unlike them, stays
 * reassignable after construction.
 */
package com.melnodex.oldboy.event.model;

import com.melnodex.oldboy.data.bean.CommentBean;

public class CommentNumEvent extends BaseEvent {
    public final int index;
    public final String text;
    public CommentBean comment;

    public CommentNumEvent(int index, String text, CommentBean comment) {
        this.index = index;
        this.text = text;
        this.comment = comment;
    }

}
