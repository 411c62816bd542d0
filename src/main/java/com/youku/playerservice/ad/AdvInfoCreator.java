/*
 * createFromParcel leaves all field reading to AdvInfo's Parcel constructor, and newArray returns
 * an array filled with nulls.
 */
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 从Parcel还原AdvInfo.
 */
class AdvInfoCreator implements Parcelable.Creator<AdvInfo> {
    @Override
    public AdvInfo createFromParcel(Parcel in) {
        return new AdvInfo(in);
    }

    @Override
    public AdvInfo[] newArray(int size) {
        return new AdvInfo[size];
    }
}
