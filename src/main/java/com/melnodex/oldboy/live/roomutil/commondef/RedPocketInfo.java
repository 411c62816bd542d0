/*
 * Holds one red pocket (抢红包) entry for a live room and carries it across Android Parcels.
 * writeToParcel and the Parcel constructor walk the same thirteen fields in the same order, with
 * the sender's SimpleUserInfo nested as a parcelable. getLeftTime seeds the remaining wait from
 * wait_time the first time it is asked.
 */
package com.melnodex.oldboy.live.roomutil.commondef;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 抢红包 信息
 */

public class RedPocketInfo implements Parcelable {

    public int     id;
    public int     from;
    public int     shares;
    public int     amt_each;
    public long    start_time;
    public long    wait_time;

    public int     status;
    public int     participant;
    public String  password;
    public int     join_count;                  // 参与红包的人数
    public SimpleUserInfo from_uinfo;            // 红包发送方
    public boolean isJoined;                 // 当前用户是否已参与本红包的竞抢，是为true，否为false
    public long    wait_time_left = -99; // 剩余等待时间，-99 表示尚未从 wait_time 初始化

    /**
     * Copies wait_time into wait_time_left only while it still holds the -99 marker, raising
     * negatives to 0 (wait_time -5 gives 0, 30 gives 30); later calls return the stored value, so
     * a later change to wait_time is not picked up.
     */
    public long getLeftTime() {
        if (wait_time_left == -99) {
            wait_time_left = wait_time;
            if (wait_time_left < 0) {
                wait_time_left = 0;
            }
        }
        return wait_time_left;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Reads in RedPocketInfo(Parcel) are by position, so this order must match it exactly;
        // adding or moving one write shifts every later read.
        dest.writeInt(this.id);
        dest.writeInt(this.from);
        dest.writeInt(this.shares);
        dest.writeInt(this.amt_each);
        dest.writeLong(this.start_time);
        dest.writeLong(this.wait_time);
        dest.writeInt(this.status);
        dest.writeInt(this.participant);
        dest.writeString(this.password);
        dest.writeInt(this.join_count);
        // wait_time_left travels with the object, so an unseeded -99 arrives unseeded and a seeded
        // countdown value is kept.
        dest.writeLong(this.wait_time_left);
        dest.writeParcelable(this.from_uinfo, flags);
        dest.writeByte(this.isJoined ? (byte) 1 : (byte) 0);
    }

    public RedPocketInfo() {
    }

    protected RedPocketInfo(Parcel in) {
        this.id = in.readInt();
        this.from = in.readInt();
        this.shares = in.readInt();
        this.amt_each = in.readInt();
        this.start_time = in.readLong();
        this.wait_time = in.readLong();
        this.status = in.readInt();
        this.participant = in.readInt();
        this.password = in.readString();
        this.join_count = in.readInt();
        this.wait_time_left = in.readLong();
        // SimpleUserInfo's class loader lets the nested sender be rebuilt through its CREATOR,
        // matching writeParcelable above.
        this.from_uinfo = in.readParcelable(SimpleUserInfo.class.getClassLoader());
        this.isJoined = in.readByte() != 0;
    }

    /**
     * Used by Parcel and Intent extras to rebuild instances through the protected constructor.
     */
    public static final Parcelable.Creator<RedPocketInfo> CREATOR = new Parcelable.Creator<RedPocketInfo>() {
        @Override
        public RedPocketInfo createFromParcel(Parcel source) {
            return new RedPocketInfo(source);
        }

        @Override
        public RedPocketInfo[] newArray(int size) {
            return new RedPocketInfo[size];
        }
    };
}
