/*
 * Carries a user's VIP state: the vip flag, end_date, pay_cycle, the auto_renew flag and
 * next_rights_date. It implements Parcelable so it can be passed between Android components.
 * writeToParcel and the Parcel constructor must handle the five fields in the same order, and
 * CREATOR is what Android calls to rebuild the bean.
 */
package com.melnodex.oldboy.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VipInfoBean implements Parcelable {

    public boolean vip;
    public long end_date;
    public String pay_cycle;
    public boolean auto_renew;
    public String next_rights_date;

    public VipInfoBean() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as 1 or 0 bytes because the fields go out in a fixed order that the
        // Parcel constructor reads back.
        dest.writeByte(this.vip ? (byte) 1 : (byte) 0);
        dest.writeLong(this.end_date);
        dest.writeString(this.pay_cycle);
        dest.writeByte(this.auto_renew ? (byte) 1 : (byte) 0);
        dest.writeString(this.next_rights_date);
    }

    protected VipInfoBean(Parcel in) {
        // Any nonzero byte reads back as true.
        this.vip = in.readByte() != 0;
        this.end_date = in.readLong();
        this.pay_cycle = in.readString();
        this.auto_renew = in.readByte() != 0;
        this.next_rights_date = in.readString();
    }

    public static final Parcelable.Creator<VipInfoBean> CREATOR = new Parcelable.Creator<VipInfoBean>() {
        @Override
        public VipInfoBean createFromParcel(Parcel source) {
            return new VipInfoBean(source);
        }

        @Override
        public VipInfoBean[] newArray(int size) {
            return new VipInfoBean[size];
        }
    };
}
