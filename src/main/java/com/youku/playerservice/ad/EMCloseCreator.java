/*
 * createFromParcel leaves all reading to EMClose's Parcel constructor; newArray gives an array of
 * nulls of the requested size.
 */
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 从Parcel还原EMClose.
 */
class EMCloseCreator implements Parcelable.Creator<EMClose> {
    @Override
    public EMClose createFromParcel(Parcel in) {
        return new EMClose(in);
    }

    @Override
    public EMClose[] newArray(int size) {
        return new EMClose[size];
    }
}
