/*
 * Describes one live room, with its streamer as a nested SimpleUserInfo, and moves it through
 * Android Parcels. The write order (room_pic, intro, room_name, category, livebc_id, streamer,
 * member_cnt, score, has_redevlp, real) differs from the declaration order. The Parcel constructor
 * reads the fields back in exactly that write order.
 */
package com.melnodex.oldboy.live.roomutil.commondef;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 直播间  信息
 */

public class RoomInfo implements Parcelable {
    public int                      livebc_id;
    public String                   room_pic;
    public String                   intro;
    public String                   room_name;
    public int                      category;
    public SimpleUserInfo streamer; //主播信息
    public int                      member_cnt;
    public boolean                  has_redevlp;
    public int                      score;
    public int                      real;

    public RoomInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this sequence must be repeated in RoomInfo(Parcel), because reads go by
        // position, not by name.
        dest.writeString(this.room_pic);
        dest.writeString(this.intro);
        dest.writeString(this.room_name);
        dest.writeInt(this.category);
        dest.writeInt(this.livebc_id);
        dest.writeParcelable(this.streamer, flags);
        dest.writeInt(this.member_cnt);
        dest.writeInt(this.score);
        // The boolean goes out as one byte, 1 or 0, and is read back as true for any nonzero byte.
        dest.writeByte(this.has_redevlp ? (byte) 1 : (byte) 0);
        dest.writeInt(this.real);
    }

    protected RoomInfo(Parcel in) {
        this.room_pic = in.readString();
        this.intro = in.readString();
        this.room_name = in.readString();
        this.category = in.readInt();
        this.livebc_id = in.readInt();
        // Passing SimpleUserInfo's class loader lets the nested streamer be rebuilt through that
        // class's CREATOR.
        this.streamer = in.readParcelable(SimpleUserInfo.class.getClassLoader());
        this.member_cnt = in.readInt();
        this.score = in.readInt();
        this.has_redevlp = in.readByte() != 0;
        this.real = in.readInt();
    }

    public static final Parcelable.Creator<RoomInfo> CREATOR = new Parcelable.Creator<RoomInfo>() {
        @Override
        public RoomInfo createFromParcel(Parcel source) {
            return new RoomInfo(source);
        }

        @Override
        public RoomInfo[] newArray(int size) {
            return new RoomInfo[size];
        }
    };
}
