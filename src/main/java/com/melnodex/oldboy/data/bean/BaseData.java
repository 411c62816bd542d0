/*
 * Base record carrying a name, author, uploader and numeric dataid, with Parcel support and an
 * equality rule based only on dataid. Subclasses reuse the protected fields and write them after
 * their own data.
 */
package com.melnodex.oldboy.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseData implements Parcelable {

    /**
     * These strings start as "" rather than null when an object is built with the no-arg
     * constructor.
     */
    protected String name     = "";
    protected String author   = "";
    protected String uploader = "";
    protected int    dataid;

    public BaseData() {
    }

    /**
     * Two objects are equal when both are BaseData, including any subclass, and share a dataid.
     * Name, author and uploader are ignored, so a CommentPreviewData and a CommentToData that both
     * have dataid 5 compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BaseData) {
            BaseData data = (BaseData) obj;
            if (getDataid() == data.getDataid()) {
                return true;
            }
        }
        return false;
    }

    public String getAuthor() {
        return author;
    }

    public int getDataid() {
        return dataid;
    }

    public String getUploader() {
        return uploader;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDataid(int dataid) {
        this.dataid = dataid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUploader(String uploader) {
        this.uploader = uploader;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order name, author, uploader, dataid must match the Parcel constructor below.
        dest.writeString(this.name);
        dest.writeString(this.author);
        dest.writeString(this.uploader);
        dest.writeInt(this.dataid);
    }

    protected BaseData(Parcel in) {
        this.name = in.readString();
        this.author = in.readString();
        this.uploader = in.readString();
        this.dataid = in.readInt();
    }

    public static final Creator<BaseData> CREATOR = new Creator<BaseData>() {
        @Override
        public BaseData createFromParcel(Parcel source) {
            return new BaseData(source);
        }

        @Override
        public BaseData[] newArray(int size) {
            return new BaseData[size];
        }
    };
}
