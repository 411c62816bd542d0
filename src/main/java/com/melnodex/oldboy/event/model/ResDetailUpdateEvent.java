/*
 * BaseEvent carrying either a PostBean or a CommentBean for a position; the constructor chosen
 * fixes commentType to POST or COMMENT. Only the matching bean field is set and the other stays
 * null, so receivers must check commentType before reading post or comment.
 */
package com.melnodex.oldboy.event.model;

import android.support.annotation.NonNull;
import com.melnodex.oldboy.data.bean.CommentBean;
import com.melnodex.oldboy.data.bean.PostBean;
import com.melnodex.oldboy.data.bean.list.CommentList;

public class ResDetailUpdateEvent extends BaseEvent {

    public final CommentList.COMMENT_TYPE commentType;
    public final int position;
    public CommentBean comment;
    public PostBean post;

    public ResDetailUpdateEvent(int position, @NonNull PostBean post) {
        this.position = position;
        this.post = post;
        // commentType is final, so a later write to post or comment never changes which kind the
        // event reports.
        this.commentType = CommentList.COMMENT_TYPE.POST;
    }

    public ResDetailUpdateEvent(int position, @NonNull CommentBean comment) {
        this.position = position;
        this.comment = comment;
        this.commentType = CommentList.COMMENT_TYPE.COMMENT;
    }
}
