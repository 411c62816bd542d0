/*
 * Builds the CommentToData sent for a new comment. Text, user and media are always copied in. The
 * parent id is written as text into the one target field that matches the comment type.
 * createTarget only delegates to buildComment, so both give the same result.
 */
package com.melnodex.oldboy.utils;

import com.melnodex.oldboy.data.bean.CommentToData;
import com.melnodex.oldboy.data.bean.PostMediaBean;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.bean.list.CommentList;

public class CommentBuilder {
    /** The comment's target, built as buildComment builds it. */
    public static CommentToData createTarget(CommentList.COMMENT_TYPE type, String comment, int parentId, UserBean user, PostMediaBean media) {
        return buildComment(type, comment, parentId, user, media);
    }

    public static CommentToData buildComment(CommentList.COMMENT_TYPE type, String comment, int parentId, UserBean user, PostMediaBean media) {
        CommentToData commentToData = new CommentToData();
        commentToData.setText(comment);
        // Only the field for the matched type is set; for example PIC with parentId 42 sets
        // to_pic_id to "42" and leaves the other targets unset. A value matched by none of these
        // cases sets no target id, and a null type throws before any field but the text is set.
        switch (type) {
            case POST:
                commentToData.setTo_post_id(String.valueOf(parentId));
                break;
            case PIC:
                commentToData.setTo_pic_id(String.valueOf(parentId));
                break;
            case VIDEO:
                commentToData.setTo_video_id(String.valueOf(parentId));
                break;
            case COMMENT:
                commentToData.setTo_comment_id(String.valueOf(parentId));
                break;
        }
        commentToData.setUser(user);
        commentToData.setMedia(media);
        return commentToData;
    }
}
