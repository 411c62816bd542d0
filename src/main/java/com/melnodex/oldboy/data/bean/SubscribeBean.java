/*
 * Carries a name, picture string, type and integer target, and moves them through an Android
 * Parcel; the Parcel constructor reads the four values in the same order writeToParcel writes
 * them, so both must change together.
 */
package com.melnodex.oldboy.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SubscribeBean implements Parcelable {
    public String name;
    public String pic;
    public String type;
    public int to;
    protected SubscribeBean(Parcel in) {
        name = in.readString();
        pic = in.readString();
        type = in.readString();
        to = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(pic);
        dest.writeString(type);
        dest.writeInt(to);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SubscribeBean> CREATOR = new Creator<SubscribeBean>() {
        @Override
        public SubscribeBean createFromParcel(Parcel in) {
            return new SubscribeBean(in);
        }

        @Override
        public SubscribeBean[] newArray(int size) {
            return new SubscribeBean[size];
        }
    };

    /**
     * Leaves every field at its Java default: null strings and 0 for to.
     */
    public SubscribeBean() {
    }

}
