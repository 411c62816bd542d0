/*
 * Field order is decided entirely by EMEvent's Parcel constructor; newArray only allocates an
 * array of nulls.
 */
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 从Parcel还原EMEvent.
 */
class EMEventCreator implements Parcelable.Creator<EMEvent> {
    @Override
    public EMEvent createFromParcel(Parcel in) {
        return new EMEvent(in);
    }

    @Override
    public EMEvent[] newArray(int size) {
        return new EMEvent[size];
    }
}
