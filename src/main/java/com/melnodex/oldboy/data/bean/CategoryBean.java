package com.melnodex.oldboy.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A navigation category of an album page (the "nav" and "rep_nav" arrays); 121 and 122 are the
 * full-play and excerpt categories the album page adds itself. Pages hand it on in their
 * arguments, so it is Parcelable.
 */
public class CategoryBean implements Parcelable {
    private int id;
    private String name;

    public CategoryBean() {
    }

    protected CategoryBean(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public static final Creator<CategoryBean> CREATOR = new Creator<CategoryBean>() {
        @Override
        public CategoryBean createFromParcel(Parcel in) {
            return new CategoryBean(in);
        }

        @Override
        public CategoryBean[] newArray(int size) {
            return new CategoryBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
