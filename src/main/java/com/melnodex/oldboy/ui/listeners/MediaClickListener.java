/*
 * Opens the media detail screen at the tapped index when a post's or a comment's media is tapped.
 * One of the setters must be called before a click, and values stay from earlier setter calls.
 * Before the screen opens, the author's id, name and picture are written onto every media item.
 */
package com.melnodex.oldboy.ui.listeners;

import android.app.Activity;
import android.view.View;

import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.oldboy.base.logger.EventLogger;
import com.melnodex.oldboy.data.bean.CommentBean;
import com.melnodex.oldboy.data.bean.PostBean;
import com.melnodex.oldboy.data.bean.PostMediaBean;
import com.melnodex.oldboy.ui.view.community.PostDataDetailActivity;

import java.util.List;

public class MediaClickListener implements View.OnClickListener {

    private Activity activity;
    private int position;
    private PostBean post;
    private List<LocalMedia> mediaList;
    private CommentBean comment;

    public void setComment(Activity activity, CommentBean media, int position) {
        this.activity = activity;
        this.comment = media;
        this.position = position;
    }

    public void setPost(Activity activity, PostBean media, int position) {
        this.activity = activity;
        this.post = media;
        this.position = position;
    }

    public void setMediaList(Activity activity, List<LocalMedia> list, int position) {
        this.activity = activity;
        this.mediaList = list;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // A post wins over a comment; the setters never clear the other field, so calling
        // setComment after setPost still opens the post.
        if (post != null) {
            if (post.getMedia() == null) {
                return;
            }
            if (post.getUser() != null) {
                // Copies the author's id, name and picture onto each bean returned by getMedia,
                // modifying those beans directly.
                for (PostMediaBean mediaBean : post.getMedia()) {
                    mediaBean.setSuid(post.getUser().getSuid());
                    mediaBean.setUname(post.getUser().getName());
                    mediaBean.setUser_pic_url(post.getUser().getPicurl());
                }
            }
            // Posts in censor status 4, 5 or 6 do nothing on tap: no detail screen and no view
            // event.
            if (post.getCensor_status() == 4 || post.getCensor_status() == 5 || post.getCensor_status() == 6) {
                // 屏蔽审核状态
            } else {
                PostDataDetailActivity.start(activity, position, post.getMedia());
                // Concatenating with an empty string turns the id into the String the logger
                // takes.
                EventLogger.logPostView("" + post.getId());
            }
        } else if (comment != null) {
            if (comment.getMedia() == null) {
                return;
            }
            if (comment.getUser() != null) {
                for (PostMediaBean mediaBean : comment.getMedia()) {
                    mediaBean.setSuid(comment.getUser().getSuid());
                    mediaBean.setUname(comment.getUser().getName());
                    mediaBean.setUser_pic_url(comment.getUser().getPicurl());
                }
            }
            // Comments skip the censor check, so they open the detail screen whenever they have
            // media.
            PostDataDetailActivity.start(activity, position, comment.getMedia());
            EventLogger.logPostView("" + comment.getId());
        }
    }
}
