/*
 * createFromParcel leaves field order to FlowExp's Parcel constructor; newArray returns an array
 * of nulls of the requested size.
 */
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 从Parcel还原FlowExp.
 */
class FlowExpCreator implements Parcelable.Creator<FlowExp> {
    @Override
    public FlowExp createFromParcel(Parcel in) {
        return new FlowExp(in);
    }

    @Override
    public FlowExp[] newArray(int size) {
        return new FlowExp[size];
    }
}
