/*
 * Holds a VIP corner badge's link, label, tag and scm as four strings, which are written to a
 * Parcel and read back in the same order. writeString and readString keep null values, so unset
 * fields stay null across the round trip.
 */
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

public class VipTips implements Parcelable {

    //角标点击链接地址
    public String link;

    public String label;

    public String tag;

    //角标scm信息
    public String scm;

    public VipTips() {
        super();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(link);
        dest.writeString(label);
        dest.writeString(tag);
        dest.writeString(scm);
    }

    public static final Creator<VipTips> CREATOR = new VipTipsCreator();

    public VipTips(Parcel in) {
        this.link = in.readString();
        this.label = in.readString();
        this.tag = in.readString();
        this.scm = in.readString();
    }
}
