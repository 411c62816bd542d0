/*
 * Describes the target a comment points at: the ids of a post, video, picture set or comment as
 * strings, plus the target's user, text and media, on top of the BaseData fields. CommentBean
 * holds one in each of its to_post, to_pic, to_video and to_comment fields. Parcel writing and
 * reading cover its own fields and the inherited ones in one shared order.
 */
package com.melnodex.oldboy.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Equality comes from BaseData and compares dataid only, not the target ids.
 */
public class CommentToData extends BaseData {

    /**
     * The four target ids are kept as strings, unlike the int ids used in CommentBean and
     * CommentReplyeeData.
     */
    private String                to_post_id;
    private String                to_video_id;
    private String                to_pic_id;
    private String                to_comment_id;
    private UserBean              user;
    // 评论的内容
    private PostMediaBean         media;
    // 评论的文本
    private String                text = "";


    public PostMediaBean getMedia() {
        return media;
    }

    public String getText() {
        return text;
    }

    public String getTo_comment_id() {
        return to_comment_id;
    }

    public String getTo_pic_id() {
        return to_pic_id;
    }

    public String getTo_post_id() {
        return to_post_id;
    }

    public String getTo_video_id() {
        return to_video_id;
    }

    public UserBean getUser() {
        return user;
    }

    public void setMedia(PostMediaBean media) {
        this.media = media;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTo_comment_id(String to_comment_id) {
        this.to_comment_id = to_comment_id;
    }

    public void setTo_pic_id(String to_pic_id) {
        this.to_pic_id = to_pic_id;
    }

    public void setTo_post_id(String to_post_id) {
        this.to_post_id = to_post_id;
    }

    public void setTo_video_id(String to_video_id) {
        this.to_video_id = to_video_id;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is media, text, user, then the four ids in post, video, pic, comment order,
        // then BaseData's name, author, uploader, dataid; the Parcel constructor must read in
        // exactly this order.
        dest.writeParcelable(this.media, flags);
        dest.writeString(this.text);
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.to_post_id);
        dest.writeString(this.to_video_id);
        dest.writeString(this.to_pic_id);
        dest.writeString(this.to_comment_id);
        dest.writeString(this.name);
        dest.writeString(this.author);
        dest.writeString(this.uploader);
        dest.writeInt(this.dataid);
    }

    public CommentToData() {
    }

    protected CommentToData(Parcel in) {
        // media and user go through writeParcelable and readParcelable, which carry a null marker,
        // so either may be null on both sides.
        this.media = in.readParcelable(PostBean.class.getClassLoader());
        this.text = in.readString();
        this.user = in.readParcelable(UserBean.class.getClassLoader());
        this.to_post_id = in.readString();
        this.to_video_id = in.readString();
        this.to_pic_id = in.readString();
        this.to_comment_id = in.readString();
        this.name = in.readString();
        this.author = in.readString();
        this.uploader = in.readString();
        this.dataid = in.readInt();
    }

    public static final Creator<CommentToData> CREATOR = new Creator<CommentToData>() {
        @Override
        public CommentToData createFromParcel(Parcel source) {
            return new CommentToData(source);
        }

        @Override
        public CommentToData[] newArray(int size) {
            return new CommentToData[size];
        }
    };
}
