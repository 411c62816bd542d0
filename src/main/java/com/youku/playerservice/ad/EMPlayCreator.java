/*
 * Delegates unparcelling to EMPlay's Parcel constructor; newArray returns an array of nulls of the
 * given size.
 */
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 从Parcel还原EMPlay.
 */
class EMPlayCreator implements Parcelable.Creator<EMPlay> {
    @Override
    public EMPlay createFromParcel(Parcel in) {
        return new EMPlay(in);
    }

    @Override
    public EMPlay[] newArray(int size) {
        return new EMPlay[size];
    }
}
