/*
 * Identifies the user a comment replies to, by suid and name, together with the cmtid of the
 * comment being answered, and travels between components as a Parcel.
 */
package com.melnodex.oldboy.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentReplyeeData implements Parcelable {

    // 用户ID
    private int    suid;
    // 回复的评论ID。
    private int    cmtid;
    private String name;


    public int getCmtid() {
        return cmtid;
    }

    public String getName() {
        return name;
    }

    public int getSuid() {
        return suid;
    }

    public void setCmtid(int cmtid) {
        this.cmtid = cmtid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSuid(int suid) {
        this.suid = suid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as suid, name, cmtid, which is not the declaration order; the Parcel constructor
        // reads the same sequence, and both must change together.
        dest.writeInt(this.suid);
        dest.writeString(this.name);
        dest.writeInt(this.cmtid);
    }

    public CommentReplyeeData() {
    }

    protected CommentReplyeeData(Parcel in) {
        this.suid = in.readInt();
        this.name = in.readString();
        this.cmtid = in.readInt();
    }

    /**
     * Android finds this static CREATOR by reflection when CommentBean calls readParcelable for
     * replyee, so it must stay public, static, final and named CREATOR.
     */
    public static final Creator<CommentReplyeeData> CREATOR = new Creator<CommentReplyeeData>() {
        @Override
        public CommentReplyeeData createFromParcel(Parcel source) {
            return new CommentReplyeeData(source);
        }

        @Override
        public CommentReplyeeData[] newArray(int size) {
            return new CommentReplyeeData[size];
        }
    };
}
