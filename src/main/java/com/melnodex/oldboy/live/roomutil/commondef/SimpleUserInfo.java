/*
 * Carries basic profile data for a user and is nested inside RoomInfo and RedPocketInfo parcels.
 * Only eight fields cross a Parcel: name, suid, upic, followers, mute_remain, grade, fst_grade and
 * fst_light, written and read in that same order.
 */
package com.melnodex.oldboy.live.roomutil.commondef;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 简单的用户 信息
 */

public class SimpleUserInfo implements Parcelable {
    /**
     * readParcelable in RoomInfo and RedPocketInfo goes through this CREATOR to rebuild the nested
     * user.
     */
    public static final Creator<SimpleUserInfo> CREATOR = new Creator<SimpleUserInfo>() {
        @Override
        public SimpleUserInfo createFromParcel(Parcel source) {
            return new SimpleUserInfo(source);
        }

        @Override
        public SimpleUserInfo[] newArray(int size) {
            return new SimpleUserInfo[size];
        }
    };

    public String  upic;
    public String  name;
    public int     suid;
    public int     followers;
    public int     mute_remain;
    public boolean danmuMsg;
    public int     grade;
    public int     fst_grade;
    public int     fst_light;
    public int     bonus;
    public boolean vip;
    public boolean admin;


    public SimpleUserInfo() {
    }

    /**
     * Fills only name, suid and upic; every other field keeps its Java default.
     */
    public SimpleUserInfo(String name, int suid, String upic) {
        this.name = name;
        this.suid = suid;
        this.upic = upic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // danmuMsg, bonus, vip and admin are not in this sequence, so a copy rebuilt from a Parcel
        // has them false or 0.
        dest.writeString(this.name);
        dest.writeInt(this.suid);
        dest.writeString(this.upic);
        dest.writeInt(this.followers);
        dest.writeInt(this.mute_remain);
        dest.writeInt(this.grade);
        dest.writeInt(this.fst_grade);
        dest.writeInt(this.fst_light);
    }

    protected SimpleUserInfo(Parcel in) {
        this.name = in.readString();
        this.suid = in.readInt();
        this.upic = in.readString();
        this.followers = in.readInt();
        this.mute_remain = in.readInt();
        this.grade = in.readInt();
        this.fst_grade = in.readInt();
        this.fst_light = in.readInt();
    }

}
