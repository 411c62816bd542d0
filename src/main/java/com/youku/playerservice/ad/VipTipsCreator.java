/*
 * Delegates unparcelling to VipTips's Parcel constructor; newArray returns an array of nulls of
 * the requested size.
 */
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 从Parcel还原VipTips.
 */
class VipTipsCreator implements Parcelable.Creator<VipTips> {
    @Override
    public VipTips createFromParcel(Parcel in) {
        return new VipTips(in);
    }

    @Override
    public VipTips[] newArray(int size) {
        return new VipTips[size];
    }
}
