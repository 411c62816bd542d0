/*
 * Short preview of a reply, kept in CommentBean's reply list, that carries its user, text, time
 * and media ids on top of the BaseData fields. It writes and reads both its own fields and the
 * inherited name, author, uploader and dataid itself, in one shared order.
 */
package com.melnodex.oldboy.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Inherits BaseData.equals, so two previews are equal when their dataid matches.
 */
public class CommentPreviewData extends BaseData {

    private UserBean      user;
    private String        text = "";
    // 视图Media ID列表
    private List<Integer> media;
    // 评论时间。
    private String        time = "";


    public List<Integer> getMedia() {
        return media;
    }

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }

    public UserBean getUser() {
        return user;
    }

    public void setMedia(List<Integer> media) {
        this.media = media;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Its own fields come first (media, text, time, user), then the inherited BaseData fields;
        // the Parcel constructor mirrors this order.
        dest.writeList(this.media);
        dest.writeString(this.text);
        dest.writeString(this.time);
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.name);
        dest.writeString(this.author);
        dest.writeString(this.uploader);
        dest.writeInt(this.dataid);
    }

    public CommentPreviewData() {
    }

    protected CommentPreviewData(Parcel in) {
        // readList fills an existing list, so a fresh ArrayList is created first; the Integer
        // class loader resolves the boxed ids that writeList wrote.
        this.media = new ArrayList<Integer>();
        in.readList(this.media, Integer.class.getClassLoader());
        this.text = in.readString();
        this.time = in.readString();
        this.user = in.readParcelable(UserBean.class.getClassLoader());
        this.name = in.readString();
        this.author = in.readString();
        this.uploader = in.readString();
        this.dataid = in.readInt();
    }

    public static final Creator<CommentPreviewData> CREATOR = new Creator<CommentPreviewData>() {
        @Override
        public CommentPreviewData createFromParcel(Parcel source) {
            return new CommentPreviewData(source);
        }

        @Override
        public CommentPreviewData[] newArray(int size) {
            return new CommentPreviewData[size];
        }
    };
}
