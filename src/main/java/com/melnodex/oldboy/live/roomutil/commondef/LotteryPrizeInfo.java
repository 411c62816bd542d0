/*
 * Describes one lottery prize, with its ID, name, type, picture and count, and passes it between
 * components as a Parcel through CREATOR.
 */
package com.melnodex.oldboy.live.roomutil.commondef;

import android.os.Parcel;
import android.os.Parcelable;

public class LotteryPrizeInfo implements Parcelable{
    public int id;//1型 ID<br/>2型 ID<br/>0型 0
    public String name;//名称
    public int type;//1:貝, 2:币, 0:其它
    public String pic;//奖品图片
    public int count;//: 数量  1型 goods中X<br/>2型 goods中X<br/>0型 1

    public LotteryPrizeInfo() {
    }

    protected LotteryPrizeInfo(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.type = in.readInt();
        this.pic = in.readString();
        this.count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id, name, type, pic and count; the Parcel constructor reads the same five values
        // in this order, so both must change together.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        dest.writeString(this.pic);
        dest.writeInt(this.count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LotteryPrizeInfo> CREATOR = new Creator<LotteryPrizeInfo>() {
        @Override
        public LotteryPrizeInfo createFromParcel(Parcel source) {
            return new LotteryPrizeInfo(source);
        }

        @Override
        public LotteryPrizeInfo[] newArray(int size) {
            return new LotteryPrizeInfo[size];
        }
    };
}
